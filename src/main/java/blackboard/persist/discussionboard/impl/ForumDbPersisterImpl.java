/*
 * Writes Forum records through ForumDbMap and the NewBaseDbPersister helpers, deletes them by
 * forum or conference key, and moves a forum to a new position through a stored procedure. Each
 * public write first checks a "Forum" PersistPermission. The overloads without a Connection pass
 * null to their Connection counterparts. Reposition handles null itself: it opens its own
 * transaction inside a privileged block and calls back in with that transaction's non-null
 * connection.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class ForumDbPersisterImpl extends NewBaseDbPersister<Forum> implements ForumDbPersister
{
  /**
   * Both permission objects are built once per persister and reused by every call: persist covers
   * persist and reposition, delete covers both delete paths.
   */
  private final PersistPermission _persistPermission = new PersistPermission("Forum", "persist");
  private final PersistPermission _deletePermission = new PersistPermission("Forum", "delete");

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  @Override
  public void persist(Forum target)
      throws ValidationException, PersistenceException
  {
    // Passes a null connection to the overload below, so the permission check and the mapping call
    // exist in one place only.
    persist(target, null);
  }

  @Override
  public void persist(Forum target, Connection con)
      throws ValidationException, PersistenceException
  {
    // The check comes before doPersist so that it precedes any database work.
    SecurityUtil.checkPermission(_persistPermission);

    super.doPersist(ForumDbMap.MAP, target, con);
  }

  @Override
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
    // The parameter name "id" keys the delete on the forum's own Id.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  @Override
  public void deleteByConferenceId(Id confId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByConferenceId(confId, null);
  }

  @Override
  public void deleteByConferenceId(Id confId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
    // Builds the same delete query from ForumDbMap but keys it on "ConferenceId" instead of "id".
    query.addParameter("ConferenceId", confId);

    super.runQuery(query, con);
  }

  @Override
  public void reposition(final Id forumId, final int newPosition)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    try
    {
      // doPrivileged runs the transaction with this class's own permissions, so code further up
      // the call stack does not also need them.
      AccessController.doPrivileged(
          new PrivilegedExceptionAction<Object>()
          {
            @Override
            public Object run()
                throws KeyNotFoundException, PersistenceException
            {
              try
              {
                _bbDatabase.getConnectionManager().performTransaction(
                    new DatabaseTransaction("ForumDbPersisterImpl.reposition")
                    {
                      @Override
                      public void run(Connection con) throws PersistenceException
                      {
                        // The transaction supplies a non-null connection, so this call takes the
                        // else branch of the three-argument reposition and cannot loop back here.
                        ForumDbPersisterImpl.this.reposition(forumId, newPosition, con);
                      }
                    });
              }

              catch (ValidationException e) {
                // run may only throw KeyNotFoundException or PersistenceException, so a
                // ValidationException from performTransaction is wrapped as a
                // PersistenceException.
                throw new PersistenceException(e);
              }
              return null;
            }
          }
      );
    }
    catch (PrivilegedActionException e)
    {
      // PrivilegedActionException wraps the checked exception thrown by run; the original is
      // unwrapped so callers see its own type. KeyNotFoundException is tested first so that it
      // keeps its type even if it extends PersistenceException.
      Throwable rootCause = e.getCause();

      if (rootCause instanceof KeyNotFoundException) {
        throw (KeyNotFoundException)rootCause;
      }
      if (rootCause instanceof PersistenceException) {
        throw (PersistenceException)rootCause;
      }
      throw new PersistenceException(e.getCause());
    }
  }

  @Override
  public void reposition(Id forumId, int newPosition, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    // With no connection the call is routed through the transactional overload. For example,
    // reposition(id, 3, null) calls reposition(id, 3), which calls reposition(id, 3, con) with the
    // transaction's connection, and that call runs the query.
    if (con == null)
    {
      reposition(forumId, newPosition);
    }
    else
    {
      RepositionForumQuery query = new RepositionForumQuery(forumId, newPosition);

      runQuery(query, con);
    }
  }

  /**
   * Calls the stored procedure reposition_forum_main with two input parameters: the forum key and
   * the new position.
   */
  private static class RepositionForumQuery extends StoredProcedureQuery
  {
    private static final String FORUM_ID_PARAMETER = "forummain_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";
    private final Id _forumId;
    private final int _newPosition;

    public RepositionForumQuery(Id forumId, int newPosition)
    {
      super("reposition_forum_main");

      addInputParameter("forummain_pk1");
      addInputParameter("new_position");

      this._forumId = forumId;
      this._newPosition = newPosition;
    }

    @Override
    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      // The positions come from looking up the names registered in the constructor, so these
      // strings must match those exactly.
      Bb5Util.setId(stmt, getColumnPosition("forummain_pk1"), this._forumId);

      DbUtil.setInteger(stmt, getColumnPosition("new_position"), this._newPosition);
    }
  }
}
