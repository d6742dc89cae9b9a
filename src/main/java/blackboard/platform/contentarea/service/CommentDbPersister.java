package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;

import java.sql.Connection;

/**
 * Persister for comments; persist needs a map, while delete looks rows up by comment id alone.
 */
public interface CommentDbPersister extends Persister {

    public static final DbPersisterFactory<CommentDbPersister> Default =
            DbPersisterFactory.newInstance(CommentDbPersister.class, CommentDbPersister.TYPE);

    /**
     * This factory key is the full class name and must match the registered implementation.
     */
    public static final String TYPE = "blackboard.platform.contentarea.service.CommentDbPersister";

    /**
     * Persists a single Content Area Comment object into the persistant store for the entityId.
     * 
     * @param  entityId - the id of the content area to which the comment is to be associated
     * @param comment - the comment to use for persisting the area
     * @param map - the map for mapping the comment to the db table
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(Id entityId, 
            Comment comment, DbObjectMap map) 
        throws ValidationException, PersistenceException;

    /**
     * Persists a single Content Area Comment  object into the persistant store.
     * 
     * @param entityId - the id of the content area to which the comment is to be associated
     * @param comment - the comment to use for persisting the comment
     * @param map - the map for mapping the Comment to the db table
     * @param db - the connection to use
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(Id entityId,
            Comment comment,
            DbObjectMap map,
            Connection db) 
        throws ValidationException, PersistenceException;

    /**
     * Deletes one or more elements, those elements whose Id matches the commentId.
     * 
     * @param commentId the id of the comment to delete
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByCommentId(Id commentId) 
        throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes one or more elements, those elements whose Id matches the commentId.
     * 
     * @param commentId the id of the comment to delete
     * @param db the connection to use
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByCommentId(Id commentId, Connection db) 
        throws KeyNotFoundException, PersistenceException;
    
}
