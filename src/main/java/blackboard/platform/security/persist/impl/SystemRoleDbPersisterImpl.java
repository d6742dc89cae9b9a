/*
 * Saves and deletes system role records through the base persister using SystemRoleDbMap.MAP.
 * After each successful write it refreshes the loader registered as "SystemRoleDbLoader", so
 * cached roles are reloaded. init must run first, because it assigns the create, modify and delete
 * permissions before handing the manager to the base class. Deleting a role loads the role and the
 * users who hold it, removes the row, then reports each of those users as modified with their
 * system role set to NONE. The overloads without a connection pass null to the connection
 * versions.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.platform.security.persist.SystemRoleDbPersister;
import blackboard.platform.user.UserManagerFactory;
import blackboard.platform.user.event.UserLifecycleEventManagerFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the system role persister.
 * 
 */
public class SystemRoleDbPersisterImpl extends NewBaseDbPersister<SystemRole> implements SystemRoleDbPersister {

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion) {
    // Permissions are assigned here rather than in a constructor, and deleteById checks
    // _deletePermission directly, so every method depends on init having been called.
    _createPermission = new PersistPermission("SystemRole", "create");
    _modifyPermission = new PersistPermission("SystemRole", "modify");
    _deletePermission = new PersistPermission("SystemRole", "delete");

    super.init(pm, appVersion);
  }

  @Override
  public void persist(SystemRole systemRole) throws ValidationException, PersistenceException {
    persist(systemRole, null);
  }

  @Override
  public void persist(SystemRole systemRole, Connection con) throws ValidationException, PersistenceException {
    // The cache refresh runs only when doPersist returns normally; a ValidationException or
    // PersistenceException skips it.
    super.doPersist(SystemRoleDbMap.MAP, systemRole, con);
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // The permission check comes before any load or delete, so a caller without delete rights
    // changes nothing.
    SecurityUtil.checkPermission(_deletePermission);

    // The role is loaded before deletion because the user search matches on the role's string
    // identifier, not on its Id.
    SystemRole systemRole = SystemRoleDbLoader.Default.getInstance().loadById(id);

    // Find users in the role
    String[] roleIdentifier = { systemRole.getIdentifier() };
    // Users are collected while the role still exists, so the list names everyone who held it
    // before the row is removed.
    List<User> userList = UserManagerFactory.getInstance().loadBySystemRoleSearch(roleIdentifier, false, false);

    // Remove the role
    DeleteProcedureQuery query = new DeleteProcedureQuery(SystemRoleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);

    // Reset the role of each affected user and report the modification
    for (User oldUser : userList) {
      // Each user is reloaded so the event receives two separate objects: oldUser keeps the role
      // it had, and newUser carries NONE.
      User newUser = UserDbLoader.Default.getInstance().loadById(oldUser.getId());
      newUser.setSystemRole(User.SystemRole.NONE);
      UserLifecycleEventManagerFactory.getInstance().handleUserModified(oldUser, newUser);
    }

    notifyCache();
  }

  private void notifyCache() throws PersistenceException {
    // The cache is reached by the loader's registered name, so this string must match the name
    // under which SystemRoleDbLoader is registered.
    _pm.refreshLoader("SystemRoleDbLoader");
  }
}
