/*
 * Indexes each sample-object note as its own Lucene document that holds only the note text.
 * doInsert turns the string id into a note Id, loads the note and passes the built document to the
 * IndexUpdater. getIndexName puts these documents into the "SampleObject" index rather than an
 * index of their own, and getDocType keeps them apart from object documents there.
 */
package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.IndexUpdater;
import blackboard.platform.fulltextsearch.LuceneSupport;
import blackboard.platform.fulltextsearch.impl.BaseDocTypeHandler;
import blackboard.platform.fulltextsearch.sample.FTSampleObjectNote;

import org.apache.lucene.document.Document;

public class FTSampleObjectNoteHandler extends BaseDocTypeHandler {

    /**
     * Indexes the text of a single note.
     * @param strId
     * @param indexUpdater
     * @throws PersistenceRuntimeException
     */
    @Override
    public void doInsert(String strId, IndexUpdater indexUpdater) throws PersistenceRuntimeException {

        // One try block covers both the load and the indexing. The KeyNotFoundException catch must
        // stay ahead of the general catch, or deleted notes would surface as a
        // FullTextSearchException instead of being skipped.
        try {

            Id searchId = Id.generateId(FTSampleObjectNote.DATA_TYPE, strId);
            FTSampleObjectNoteDAO ftNoteDao = new FTSampleObjectNoteDAO();

            FTSampleObjectNote insertedObjNote = null;
            insertedObjNote = ftNoteDao.loadById(searchId);

            LuceneSupport luceneSupport = LuceneSupport.getInstance();

            Document sampleObjDoc = luceneSupport.createBaseDocument(getDocType(), strId);

            luceneSupport.addDefaultTextToDocument(sampleObjDoc, insertedObjNote.getNoteText());

            indexUpdater.addDocument(sampleObjDoc);

        } catch (KeyNotFoundException ex) {
            // The note no longer exists; nothing to index.
        } catch (Exception aIntegrityViolatedEx) {
            throw new FullTextSearchException(aIntegrityViolatedEx);
        }

    }

    /**
     * Unique doc type for the model
     * {@inheritDoc}
     */
    @Override
    public String getDocType() {

        return "SampleObjectNote";

    }

    /**
     * Notes are kept in the sample object's index.
     */
    @Override
    public String getIndexName() {

        // This matches the doc type of FTSampleObjectHandler, so notes and objects share one
        // index.
        return "SampleObject";

    }

    @Override
    protected String getBaseTableName() {
        return FTSampleObjectNote.class.getAnnotation(Table.class).value();
    }
}
