package blackboard.platform.contentarea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for comments attached to an entity through a DbObjectMap; get it through Default.
 */
public interface CommentDbLoader extends Loader {

    public static final DbLoaderFactory<CommentDbLoader> Default  =
            DbLoaderFactory.newInstance(CommentDbLoader.class, CommentDbLoader.TYPE);

    /**
     * This key is the full class name, unlike the short keys used by the attachment and content
     * area loaders.
     */
    public static final String TYPE = "blackboard.platform.contentarea.service.CommentDbLoader";

    /**
     * Returns the content area comment element with this comment Id.
     * Null is returned if no comment exists with this Id.
     * 
     * @param CommentId - the id of this element
     * @param map - the DbMap to use
     * @return - the comment element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public Comment loadByCommentId(Id CommentId, DbObjectMap map)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns the content area comment element with this comment Id.
     * Null is returned if no comment exists with this Id.
     * 
     * @param CommentId - the id of this element
     * @param map - the DbMap to use
     * @param db - the connection to use 
     * @return - the comment element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public Comment loadByCommentId(Id CommentId, DbObjectMap map, Connection db)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns an empty list if no comments is associated with this 
     * content area. Otherwise a list of Comment objects
     * associated with this content area Id.
     * 
     * @param entityId - the content area Id 
     * @param map - the DbMap to use
     * @return - list of Comment objects on this content area.
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<Comment> loadByEntityId(Id entityId, DbObjectMap map)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns an empty list if no comments is associated with this 
     * content area.

     * 
     * @param entityId - the content area Id 
     * @param map - the DbMap to use
     * @param db - the connection to use 
     * @return - a list of objects representing content area comment elements
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<Comment> loadByEntityId(Id entityId, DbObjectMap map,
            Connection db) throws KeyNotFoundException, PersistenceException;

}
