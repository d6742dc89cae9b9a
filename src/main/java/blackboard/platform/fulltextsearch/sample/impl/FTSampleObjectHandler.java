package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.IndexUpdater;
import blackboard.platform.fulltextsearch.LuceneSupport;
import blackboard.platform.fulltextsearch.impl.BaseDocTypeHandler;
import blackboard.platform.fulltextsearch.sample.FTSampleObject;

import org.apache.lucene.document.Document;

/**
 * Doc type handler for FTSampleObject.
 *
 */
public class FTSampleObjectHandler extends BaseDocTypeHandler {

    /**
     *  Handles the document insertion by indexing the name and description of the object.
     *  @param  strId  The Id of the object
     *  @param  indexUpdater  {@link blackboard.platform.fulltextsearch.IndexUpdater} instance.
     */
    @Override
    public void doInsert(String strId, IndexUpdater indexUpdater) {

        try {

            // The string id from the index queue is turned back into a typed Id so that it can be
            // loaded through the DAO.
            Id searchId = Id.generateId(FTSampleObject.DATA_TYPE, strId);
            FTSampleObjectDAO ftDao = new FTSampleObjectDAO();

            try {

                // This throws KeyNotFoundException when the row was deleted before indexing ran;
                // that case is caught below and ignored.
                FTSampleObject insertedObj = ftDao.loadById(searchId);
                LuceneSupport luceneSupport = LuceneSupport.getInstance();
                // The base document carries the doc type and id, which tie the Lucene entry back
                // to this handler and row.
                Document sampleObjDoc = luceneSupport.createBaseDocument(getDocType(), strId);
                // Name and description both go into the default text field, so a search on either
                // term finds this object.
                luceneSupport.addDefaultTextToDocument(sampleObjDoc, insertedObj.getName());
                luceneSupport.addDefaultTextToDocument(sampleObjDoc, insertedObj.getDescription());
                indexUpdater.addDocument(sampleObjDoc);

            } catch (KeyNotFoundException ex) {
                // The object no longer exists; nothing to index.
            }

        } catch (Exception itemDeletedEx) {
            // Every other failure, including persistence errors, reaches the caller as a
            // FullTextSearchException.
            throw new FullTextSearchException(itemDeletedEx);
        }
    }


    /**
     *  Returns the unique doc type for this doc type handler
     */
    @Override
    public String getDocType() {
        // This doc type must differ from that of every other handler, because it is stored in each
        // document this handler creates.
        return "SampleObject";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getBaseTableName() {
        // The table name is read from the @Table annotation, so it follows whatever table
        // FTSampleObject is mapped to.
        return FTSampleObject.class.getAnnotation(Table.class).value();
    }

}
