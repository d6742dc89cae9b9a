/*
 * Saves and deletes role-entitlement link rows through CourseRoleEntitlementDbMap, using the base
 * persister's doPersist and runQuery. Each write is followed by notifyCache, which refreshes the
 * loader registered as "EntitlementDbLoader". The permissions set in init use the
 * "CourseRoleEntitlement" name, so they are separate from the CourseRole permissions.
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
import blackboard.platform.security.persist.CourseRoleEntitlementDbPersister;

import java.sql.Connection;

/**
 * The implementation of CourseRoleEntitlementDbPersister
 *
 */
public class CourseRoleEntitlementDbPersisterImpl 
  extends NewBaseDbPersister<RoleEntitlement> 
  implements CourseRoleEntitlementDbPersister
{
  /**
   * Initializes the persister 
   * 
   * @param pm the BbPersistenceManager to use
   * @param appVersion the AppVersion to use
   */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permissions are set before super.init, mirroring CourseRoleDbPersisterImpl.
    _createPermission = new PersistPermission("CourseRoleEntitlement", "create");
    _modifyPermission = new PersistPermission("CourseRoleEntitlement", "modify");
    _deletePermission = new PersistPermission("CourseRoleEntitlement", "delete");

    // Base initialization runs last, after all three permission fields exist.
    super.init(pm, appVersion);
  }
  
  public void persist(RoleEntitlement target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  
  public void persist(RoleEntitlement target, Connection con) throws ValidationException, PersistenceException
  {
    // Inserts or updates one link row; its course_role must carry a CourseRole identifier for the
    // join in LoadWithEntitlementQuery to find it.
    super.doPersist(CourseRoleEntitlementDbMap.MAP, target, con);
    // Reached only when doPersist returns without throwing.
    notifyCache();
  }
      
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked before any query is built.
    SecurityUtil.checkPermission(_deletePermission);
    
    // Delete one or more rows from the database
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRoleEntitlementDbMap.MAP);
    // The row is chosen by the id property, which maps to pk1.
    query.addParameter("id", id);

    // Run the actual query
    super.runQuery(query, con);
    
    // Clean up
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // Only the loader name "EntitlementDbLoader" is refreshed here, which is not the name that
    // CourseRoleDbLoaderImpl's cache entries use.
    _pm.refreshLoader("EntitlementDbLoader");
  }
}
