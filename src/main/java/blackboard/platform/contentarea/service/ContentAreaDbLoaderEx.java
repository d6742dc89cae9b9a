package blackboard.platform.contentarea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Content Area element and associated attachments from persistent store.
 * Also loads the comment elements for a given content area element.
 * 
 */
public interface ContentAreaDbLoaderEx extends ContentAreaDbLoader {
    
    /**
     * Shares ContentAreaDbLoader.TYPE, so the one registered implementation must implement the Ex
     * interface as well.
     */
    public static final DbLoaderFactory<ContentAreaDbLoaderEx> Default  =
            DbLoaderFactory.newInstance(ContentAreaDbLoaderEx.class, ContentAreaDbLoader.TYPE);

    /**
     * Returns the objects referenced by the file Id.
     * @param fileId the file Id to use
     * @return The list of ContentArea and Attachement objects for this file
     * @throws PersistenceException
     */
    public List<Object> loadFile(Id fileId) 
        throws PersistenceException;

    /**
     * Returns the objects referenced by the file Id.
     * @param fileId the file Id to use
     * @param db the connection to use
     * @return The list of ContentArea and Attachement objects for this file
     * @throws PersistenceException
     */
    public List<Object> loadFile(Id fileId, Connection db) 
        throws PersistenceException;



    /**
     * Runs the given content area view query.
     * 
     * @param query the query to run
     * @param db the connection to use
     * @return the matching content area views
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<ContentAreaView> search(ContentAreaViewQuery query, Connection db) 
                                                     throws KeyNotFoundException, PersistenceException;
    
    /**
     * Same search, but the loader manages the connection itself.
     */
    List<ContentAreaView> search(ContentAreaViewQuery query) 
                                        throws KeyNotFoundException, PersistenceException;
    
}
