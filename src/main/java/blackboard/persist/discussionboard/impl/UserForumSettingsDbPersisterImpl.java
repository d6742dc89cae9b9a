/*
 * Writes and deletes UserForumSettings rows, checking a Forum permission before each operation.
 * persist hands the object to doPersist with the shared UserForumSettingsDbMap. deleteById builds
 * a delete procedure query from the same map with the id as its only parameter. The overloads
 * without a connection pass null.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistPermission;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class UserForumSettingsDbPersisterImpl
  extends NewBaseDbPersister<UserForumSettings>
  implements UserForumSettingsDbPersister
  {
  /**
   * Both permissions are built once per persister instance and reused on every call.
   */
  private final PersistPermission _persistPermission = new PersistPermission("Forum", "persist");
  private final PersistPermission _deletePermission = new PersistPermission("Forum", "delete");

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
    super.init(pm, appVersion);
    }

  @Override
  public void persist(UserForumSettings target)
    throws ValidationException, blackboard.persist.PersistenceException
    {
    persist(target, null);
    }

  @Override
  public void persist(UserForumSettings target, Connection c)
    throws ValidationException, blackboard.persist.PersistenceException
    {
    // The check comes before any database work, so a call without the permission goes no further
    // than this line.
    SecurityUtil.checkPermission(_persistPermission);

    super.doPersist(UserForumSettingsDbMap.MAP, target, c);
    }

  @Override
  public void deleteById(Id id) throws blackboard.persist.KeyNotFoundException, blackboard.persist.PersistenceException
    {
    deleteById(id, null);
    }

  @Override
  public void deleteById(Id id, Connection c) throws blackboard.persist.KeyNotFoundException, blackboard.persist.PersistenceException
    {
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(UserForumSettingsDbMap.MAP);
    // The parameter name "id" matches the id mapping name registered in UserForumSettingsDbMap.
    query.addParameter("id", id);
    super.runQuery(query, c);
    }
  }
