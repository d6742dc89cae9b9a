/*
 * Writes Message rows. Full saves and deletes go through MessageDbMap.MAP, while two narrow
 * updates touch only a few columns. The lifecycle-and-lock update calls the msg_update_status
 * stored procedure through one private query class, and the hit-count update runs a direct UPDATE
 * on msg_main through another. Every public method has a shorter form that forwards with a null
 * Connection. The save and delete paths call SecurityUtil first; the two narrow updates do not.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class MessageDbPersisterImpl extends NewBaseDbPersister<Message>
    implements MessageDbPersister
{

  private final PersistPermission _persistPermission;
  private final PersistPermission _deletePermission;

  public MessageDbPersisterImpl()
  {
    _persistPermission = new PersistPermission("Message", "persist");
    _deletePermission = new PersistPermission("Message", "delete");
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(Message target)
      throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Message target, Connection con)
      throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(MessageDbMap.MAP, target, con);
  }

  public void saveMessageLifeCycleAndThreadLock(Message msg)
      throws PersistenceException
  {
    saveMessageLifeCycleAndThreadLock(msg, null);
  }

  public void saveMessageLifeCycleAndThreadLock(Message msg, Connection con)
      throws PersistenceException
  {
    // The lock flag is sent as a single character: getIsThreadLocked() true gives 'Y' and false
    // gives 'N'.
    char thread_locked = (msg.getIsThreadLocked()) ? 'Y' : 'N';
    // The lifecycle travels as its getName() string rather than through MSG_LIFECYCLE_MAPPING. A
    // null lifecycle throws NullPointerException here, before any query runs.
    UpdateMessageStatusQuery query = new UpdateMessageStatusQuery(msg.getId(), msg.getLifecycle()
        .getName(), thread_locked);
    runQuery(query, con);
  }

  public void saveMessageHitCount(Message msg)
      throws PersistenceException
  {
    saveMessageHitCount(msg, null);
  }

  public void saveMessageHitCount(Message msg, Connection con)
      throws PersistenceException
  {
    try
    {
      // The query copies the id and hit count when it is built, so it stores the count the message
      // holds now; it does not add to the stored value.
      Query query = new UpdateMessageHitCountQuery(msg);
      // Unlike the other methods, this one runs through the platform persistence manager instead
      // of the inherited runQuery.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("Error occurred while updating hit count for message id: " 
          + msg.getId(), e);
      // Only a PersistenceException reaches the caller. Any other exception is logged at debug
      // level, and the method then returns normally.
      if (e instanceof PersistenceException)
        throw (PersistenceException) e;
    }
  }

  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByForumId(Id forumId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByForumId(forumId, null);
  }

  public void deleteByForumId(Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageDbMap.MAP);
    // ForumId maps to forummain_pk1, so this delete targets messages by their forum rather than by
    // their own key.
    query.addParameter("ForumId", forumId);
    super.runQuery(query, con);
  }

  /**
   * Wraps the msg_update_status stored procedure, which takes three inputs: the message key, the
   * lifecycle string and the lock flag.
   */
  private static class UpdateMessageStatusQuery extends StoredProcedureQuery
  {

    private static final String P1_PARAMETER = "p1";
    private static final String LIFECYCLE_PARAMETER = "lifecycle";
    private static final String THREAD_LOCKED_PARAMETER = "thread_locked";
    private final Id _msgId;
    private final String _lifecycle;
    private final char _thread_locked;

    public UpdateMessageStatusQuery(Id msgId, String lifecycle, char locked)
    {
      super("msg_update_status");
      // The parameters are registered in this order, and marshallParams looks their positions up
      // by these same names, so the names must match in both places.
      addInputParameter("p1");
      addInputParameter("lifecycle");
      addInputParameter("thread_locked");
      _msgId = msgId;
      _lifecycle = lifecycle;
      _thread_locked = locked;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("p1"), _msgId);
      DbUtil.setString(stmt, getColumnPosition("lifecycle"), _lifecycle);
      DbUtil.setChar(stmt, getColumnPosition("thread_locked"), _thread_locked);
    }
  }

  /**
   * A plain UPDATE of hit_count on one msg_main row that bypasses the object map, so no other
   * column is written.
   */
  private static class UpdateMessageHitCountQuery extends ModificationQuery
  {

    private static final String SQL = "update msg_main set hit_count = ? where pk1 = ?";
    private final Id _msgId;
    private final int _hitCount;

    public UpdateMessageHitCountQuery(Message msg)
    {
      _msgId = msg.getId();
      _hitCount = msg.getHitCount();
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(UpdateMessageHitCountQuery.SQL);

      // Placeholder 1 takes the new hit count and placeholder 2 the row key, matching their order
      // in SQL.
      DbUtil.setInteger(stmt, 1, _hitCount);
      Bb5Util.setId(stmt, 2, _msgId);
      return stmt;
    }
  }
}
