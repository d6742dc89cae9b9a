/*
 * Deletes comments by id and saves them, adding a link row between a new comment and its entity
 * through a caller-supplied map. A save runs inside a DatabaseTransaction on the caller's
 * connection, or through the one-argument performTransaction when that is null. A delete runs its
 * single query directly.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;

import java.sql.Connection;

public class CommentDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements CommentDbPersister
  {
  
  public CommentDbPersisterImpl()
    {
    super(false);
    }

  @Override
  public void deleteByCommentId(Id commentId, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
    // Only the comment row is deleted, through the comment map, in one query with no transaction
    // wrapper.
    runQuery(new DeleteByIdQuery(CommentDbMap.MAP, "id", commentId), con);
    }

  @Override
  public void deleteByCommentId(Id commentId)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    deleteByCommentId(commentId, null);
    }

  @Override
  public void persist(final Id entityId, final Comment comment, 
      final DbObjectMap entityCommentDbMap, Connection con)
        throws ValidationException, PersistenceException
    {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException, ValidationException
        {
        // Checked before doPersist, which fills in the id that the link uses below, so the flag
        // still shows whether this save inserts a new comment.
        boolean isCreate = PersistUtil.willRequireInsert(comment.getId());
        
        doPersist(CommentDbMap.MAP, comment, txCon);
        
        // Only a newly inserted comment gets a link row. Saving an existing comment again does not
        // add a duplicate link.
        if (isCreate)
          {
          // set the entityComment link
          EntityComment ec = new EntityComment();
          ec.setEntityId(entityId);
          ec.setCommentId(comment.getId());
          doPersist(entityCommentDbMap, ec, txCon);
          }
        }
      };
    
    if (con == null)
      ConnectionManager.getDefaultInstance().performTransaction(dt);
    else
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }

  @Override
  public void persist(Id entityId, Comment comment, DbObjectMap entityCommentDbMap)
      throws ValidationException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    persist(entityId, comment, entityCommentDbMap, null);
    }
  }
