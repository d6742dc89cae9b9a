/*
 * Saves and deletes system role entitlement rows through the base persister using
 * SystemRoleEntitlementDbMap.MAP. init must run first, because it assigns the three permissions
 * before passing the manager to the base class. After a save or a delete returns normally, the
 * loader registered as "EntitlementDbLoader" is refreshed. A delete checks the delete permission
 * and then runs a delete-procedure query keyed on the entitlement id. The overloads without a
 * connection pass null.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.SystemRoleEntitlementDbPersister;

import java.sql.Connection;

/**
 * Implementation of the system role entitlement persister.
 * 
 */
public class SystemRoleEntitlementDbPersisterImpl extends NewBaseDbPersister<RoleEntitlement>
    implements SystemRoleEntitlementDbPersister {

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion) {
    // deleteById reads _deletePermission, so calling it before init leaves that field unset.
    _createPermission = new PersistPermission("SystemRoleEntitlement", "create");
    _modifyPermission = new PersistPermission("SystemRoleEntitlement", "modify");
    _deletePermission = new PersistPermission("SystemRoleEntitlement", "delete");

    super.init(pm, appVersion);
  }

  @Override
  public void persist(RoleEntitlement systemRoleEntitlement) throws ValidationException, PersistenceException {
    persist(systemRoleEntitlement, null);
  }

  @Override
  public void persist(RoleEntitlement systemRoleEntitlement, Connection con)
      throws ValidationException, PersistenceException {
    super.doPersist(SystemRoleEntitlementDbMap.MAP, systemRoleEntitlement, con);
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // The check precedes the query, so an unauthorised caller deletes nothing.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(SystemRoleEntitlementDbMap.MAP);
    // The parameter name "id" matches the id property in the map (column pk1).
    query.addParameter("id", id);
    super.runQuery(query, con);

    notifyCache();
  }

  private void notifyCache() throws PersistenceException {
    // The refreshed loader is the one registered as "EntitlementDbLoader", not the entitlement
    // loader in this package.
    _pm.refreshLoader("EntitlementDbLoader");
  }
}
