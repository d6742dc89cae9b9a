/*
 * Saves and deletes message attachment rows through MessageAttachmentDbMap.MAP and checks a
 * permission before each write. Each one-argument method forwards to its Connection overload with
 * a null connection, so the permission check and query building live in one place. Deletes go
 * through a DeleteProcedureQuery keyed either by the row's own id or by its parent message id. The
 * second form lets a caller remove the attachments of one message in a single call.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class MessageAttachmentDbPersisterImpl extends NewBaseDbPersister<MessageAttachment> implements MessageAttachmentDbPersister
{

  private final PersistPermission _persistPermission;
  private final PersistPermission _deletePermission;

  public MessageAttachmentDbPersisterImpl()
  {
    // Both permissions are built once per persister instance and reused on every call. The
    // resource name is kept exactly as written here.
    _persistPermission = new PersistPermission("MessageAttachement", "persist");
    _deletePermission = new PersistPermission("MessageAttachement", "delete");
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(MessageAttachment target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(MessageAttachment target, Connection con)
    throws ValidationException, PersistenceException
  {
    // The permission check runs before any query is built, so a failing check leaves the table
    // untouched.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(MessageAttachmentDbMap.MAP, target, con);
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
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageAttachmentDbMap.MAP);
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
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageAttachmentDbMap.MAP);
    // Here the delete is keyed by the parent message rather than by the attachment's own id;
    // ParentMsgId is the map's property name for msgmain_pk1.
    query.addParameter("ParentMsgId", id);
    super.runQuery(query, con);
  }
}
