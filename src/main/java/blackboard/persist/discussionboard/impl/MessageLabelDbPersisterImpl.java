/*
 * Saves and deletes message labels through MessageLabelDbMap.MAP and checks a persist or delete
 * permission before any query is built. Each one-argument method forwards to its Connection
 * overload with a null connection. Deletes use a DeleteProcedureQuery keyed either by the label's
 * own id or by its parent message id. The second form lets a caller drop a message's label without
 * loading it first.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageLabelDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class MessageLabelDbPersisterImpl extends NewBaseDbPersister<MessageLabel> implements MessageLabelDbPersister
{

  private final PersistPermission _persistPermission;
  private final PersistPermission _deletePermission;

  public MessageLabelDbPersisterImpl()
  {
    // The permissions are created once per instance and shared by every call on it.
    _persistPermission = new PersistPermission("MessageLabel", "persist");
    _deletePermission = new PersistPermission("MessageLabel", "delete");
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(MessageLabel target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(MessageLabel target, Connection con)
    throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(MessageLabelDbMap.MAP, target, con);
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
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageLabelDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByMessageId(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteByMessageId(id, null);
  }

  public void deleteByMessageId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageLabelDbMap.MAP);
    // ParentMsgId selects labels by their message, the same key the loader's loadByMessageId
    // queries on.
    query.addParameter("ParentMsgId", id);
    super.runQuery(query, con);
  }
}
