package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;

import java.sql.Connection;

/**
 * Persists Content Area, persists and deletes associated comments, persists and 
 * deletes the join table entries.
 * 
 */
public interface ContentAreaDbPersister extends Persister {

    /**
     * Default content area persister, keyed by the short TYPE name.
     */
    public static final DbPersisterFactory<ContentAreaDbPersister> Default =
            DbPersisterFactory.newInstance(ContentAreaDbPersister.class, ContentAreaDbPersister.TYPE);

    public static final String TYPE = "ContentAreaDbPersister";

    /**
     * Persists a single Content Area object into the persistant store.
     * 
     * @param contentArea - the content area to use for persisting the content area
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(ContentArea contentArea) 
        throws ValidationException, PersistenceException;

    /**
     * Persists a single Content Area object into the persistant store.
     * 
     * @param contentArea  the contentArea to use for persisting the content area
     * @param db the connection to use
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(ContentArea contentArea, Connection db) 
        throws ValidationException, PersistenceException;

    /**
     * Delete the Content Area element for this content area Id.
     * @param contentAreaId
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id contentAreaId)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes the content area element with this Id.
     * @param contentAreaId the id of the content area to delete
     * @param db the connection to use
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id contentAreaId, Connection db)
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Persists comments for this content area.
     * @param contentAreaId the id to use
     * @param comment the comment to persist
     * @throws PersistenceException
     */
    public void persistComment(Id contentAreaId, Comment comment) 
        throws PersistenceException, ValidationException;

    /**
     * Persists comments for this content area.
     * @param contentAreaId the id to use
     * @param comment the comment to persist
     * @param db a valid existing db connection to use
     * @throws PersistenceException
     */

    public void persistComment(Id contentAreaId, Comment comment,
            Connection db) throws PersistenceException, ValidationException;

    /**
     * Deletes the comment instance referenced by the Id.
     * @param commentId the comment id to use
     * @throws PersistenceException
     */
    public void deleteComment(Id commentId) 
        throws PersistenceException;

    /**
     * Deletes the comment instance referenced by the Id.
     * @param commentId the comment id to use
     * @param db a valid existing db connection to use
     * @throws PersistenceException
     */
    public void deleteComment(Id commentId, Connection db) 
        throws PersistenceException;

    /**
     * Adds a file to the content area, this file will be referred to by the 
     * contentAreaId.
     * @param contentAreaId the content area id to use
     * @param attachment the attachment instance
     * @throws PersistenceException
     */
    public void addFile(Id contentAreaId, Attachment attachment) 
      throws PersistenceException, ValidationException;

    /**
     * Adds a file to the content area identified by the contentAreaId.
     * @param contentAreaId the content area id to use
     * @param attachment the attachment instance
     * @param db a valid existing db connection to use
     * @throws PersistenceException
     */
    public void addFile(Id contentAreaId, Attachment attachment, 
        Connection db) throws PersistenceException, ValidationException;

    /**
     * Removes the join table entry and the attachment associated with the file Id.
     * @param fileId the file to use to delete the attachment
     * @throws PersistenceException
     */
    public void removeFile(Id fileId) 
        throws PersistenceException;

    /**
     * Removes the join table entry and the attachment associated with the file Id.
     * @param fileId the file to use to delete the attachment
     * @param db a valid existing database connection to use
     * @throws PersistenceException
     */
    public void removeFile(Id fileId, Connection db) 
        throws PersistenceException;
    

    /**
     * Returns the new area; the argument is left as the source of the copy.
     */
    ContentArea copy(ContentArea area)
      throws ValidationException, PersistenceException;

    
    ContentArea copy(ContentArea area, Connection connection)
      throws ValidationException, PersistenceException;

    
}
