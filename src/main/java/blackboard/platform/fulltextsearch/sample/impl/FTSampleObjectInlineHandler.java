/*
 * Builds one Lucene document per sample object that holds the object's name, its description and
 * the text of every note attached to it. doInsert turns the string id into an Id of the sample
 * object's data type and loads the object and its notes through the two DAOs. It then hands the
 * finished document to the supplied IndexUpdater. getDocType and getBaseTableName tell the base
 * handler which document type and table this handler covers.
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
import blackboard.platform.fulltextsearch.sample.FTSampleObject;
import blackboard.platform.fulltextsearch.sample.FTSampleObjectNote;

import java.util.List;

import org.apache.lucene.document.Document;

/**
 * Indexes all the notes along with the FTSampleObject Fields.
 *
 */
public class FTSampleObjectInlineHandler extends BaseDocTypeHandler {

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void doInsert(String strId, IndexUpdater indexUpdater) throws PersistenceRuntimeException {

        try {

            FTSampleObjectDAO ftDao = new FTSampleObjectDAO();
            FTSampleObjectNoteDAO ftNoteDao = new FTSampleObjectNoteDAO();
            Id searchId = Id.generateId(FTSampleObject.DATA_TYPE, strId);

            FTSampleObject insertedObj = null;

            // A missing object is not treated as an error: the KeyNotFoundException is swallowed
            // and no document is added.
            try {

                insertedObj = (FTSampleObject) ftDao.loadById(searchId);
                List<FTSampleObjectNote> objectNotes = ftNoteDao.loadBySampleObjectID(searchId);
                LuceneSupport luceneSupport = LuceneSupport.getInstance();
                Document sampleObjDoc = luceneSupport.createBaseDocument(getDocType(), strId);
                luceneSupport.addDefaultTextToDocument(sampleObjDoc, insertedObj.getName());
                luceneSupport.addDefaultTextToDocument(sampleObjDoc, insertedObj.getDescription());

                // With no notes, the document carries only the name and the description.
                for (FTSampleObjectNote note : objectNotes) {
                    luceneSupport.addDefaultTextToDocument(sampleObjDoc, note.getNoteText());
                }

                indexUpdater.addDocument(sampleObjDoc);

            } catch (KeyNotFoundException itemDeletedEx) {
                // The object no longer exists; nothing to index.
            }

        } catch (Exception itemDeletedEx) {
            // Any other failure, including persistence errors, is rethrown wrapped in a
            // FullTextSearchException.
            throw new FullTextSearchException(itemDeletedEx);
        }

    }

    /**
     * Unique doc type for the model
     * {@inheritDoc}
     */
    @Override
    public String getDocType() {
        // This differs from the "SampleObject" type that FTSampleObjectHandler uses, although both
        // handlers read the same base table.
        return "SampleObjectInLine";
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    protected String getBaseTableName() {

        return FTSampleObject.class.getAnnotation(Table.class).value();

    }

}
