package blackboard.platform.contentarea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Content Area element and associated attachments from persistent store.
 * Also loads the comment elements for a given content area element.
 * 
 */
public interface ContentAreaDbLoader extends Loader {
    
    /**
     * Default content area loader, keyed by the short TYPE name.
     */
    public static final DbLoaderFactory<ContentAreaDbLoader> Default  =
            DbLoaderFactory.newInstance(ContentAreaDbLoader.class, ContentAreaDbLoader.TYPE);

    /**
     * ContentAreaDbLoaderEx registers under this same key, so both factories look up one
     * implementation.
     */
    public static final String TYPE = "ContentAreaDbLoader";

    /**
     * Returns the Content Area element with this Content Area Id.
     * Null is returned if no Content Area element exists with this Content Area Id.
     * 
     * @param contentAreaId - the Id of this element
     * @return - the content area element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public ContentArea loadById(Id contentAreaId) 
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Returns the Content Area element with this Content Area Id.
     * Null is returned if no Content Area element exists with this Content Area Id.
     * 
     * @param contentAreaId the id of this element
     * @param db the connection to use 
     * @return the content area element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public ContentArea loadById(Id contentAreaId, Connection db) 
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Retrieve a list of all the content areas. Returns an empty list if 
     * no content areas are found.
     * @return A list of contentarea objects of type contentarea
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ContentArea> loadAll() 
                       throws KeyNotFoundException, PersistenceException;
    
    /**
     * Retrieve a list of all the content areas. Returns an empty list if 
     * no content areas are found.
     * @param db the Connection to use
     * @return A list of contentarea objects of type contentarea
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ContentArea> loadAll(Connection db) 
    throws KeyNotFoundException, PersistenceException;
    
    
    /**
     * Retrieve a list of the content areas of a user. Returns an empty list if 
     * no content areas are found.
     * @param userId the user whose content areas are loaded
     * @return A list of contentarea objects of type contentarea
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ContentArea> loadAllByUserId(Id userId) 
                                              throws KeyNotFoundException, PersistenceException;

    /**
     * Retrieve a list of the content areas of a user. Returns an empty list if 
     * no content areas are found.
     * @param userId the user whose content areas are loaded
     * @param db the Connection to use
     * @return A list of contentarea objects of type contentarea
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ContentArea> loadAllByUserId(Id userId, Connection db)
    throws KeyNotFoundException, PersistenceException;

    
    /**
     * Returns all the comments on the content are. Returns empty comments if
     * no comments are found with this content area Id.
     * @param contentAreaId - content area id on which all comments should be Returned
     * @return A list comments on a particular content area
     * @throws PersistenceException
     */
    public List<Comment> loadComments(Id contentAreaId) 
        throws PersistenceException;
    
    /**
     * Returns all the comments on the content area. Returns empty comments if
     * no comments are found with this content area Id.
     * @param contentAreaId - content area id on which all comments should be Returned
     * @param db an valid existing db connection to use
     * @return A list comments on a particular content area
     * @throws PersistenceException
     */
    public List<Comment> loadComments(Id contentAreaId, Connection db) 
        throws PersistenceException;

    /**
     * loadFiles
     * returns the files associated with a content area
     * @param contentAreaId - the content area id
     * @return A list of attachments
     * @throws PersistenceException
     */
    public List<Attachment> loadFiles(Id contentAreaId) 
        throws PersistenceException;

    /**
     * loadFiles
     * returns the files associated with a content area
     * @param contentAreaId - the content area id
     * @param db an valid existing db connection to use
     * @return A list of attachments
     * @throws PersistenceException
     */
    public List<Attachment> loadFiles(Id contentAreaId, Connection db) 
        throws PersistenceException;
}
