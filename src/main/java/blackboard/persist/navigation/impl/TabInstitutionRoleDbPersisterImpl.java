/*
 * Writes and deletes the rows that tie a tab to an institution role, using the mapping in
 * TabInstitutionRoleDbMap.MAP for each statement. Every write ends by asking the persistence
 * manager to refresh the loader registered as "TabInstitutionRoleDbLoader", so cached reads
 * reflect the change. Each operation also has a form without a connection, which passes null on to
 * the full form.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.navigation.TabInstitutionRoleDbPersister;

import java.sql.Connection;

@Deprecated
public class TabInstitutionRoleDbPersisterImpl extends NewBaseDbPersister<TabInstitutionRole> implements TabInstitutionRoleDbPersister
{
  public void persist(TabInstitutionRole target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(TabInstitutionRole target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(TabInstitutionRoleDbMap.MAP, target, con);
    // The refresh runs only after doPersist returns normally; if the write throws, the loader is
    // not refreshed.
    notifyCache();
  }

  public void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    // Deletes by primary key through the delete procedure that the map defines, not through a
    // WHERE clause.
    DeleteProcedureQuery query = new DeleteProcedureQuery(TabInstitutionRoleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }

  @Deprecated
  public void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole) throws PersistenceException
  {
    deleteByTabIdAndInstitutionRole(tabId, instRole, null);
  }

  @Deprecated
  public void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("TabId", tabId);
    // The role enum is converted to a portal role id, so this path filters on the same
    // PortalRoleId column as deleteByTabIdAndPortalRoleId.
    query.addWhere("PortalRoleId", User.InstRole.mapToPortalRoleId(instRole));
    super.runQuery(query, con);
    notifyCache();
  }

  public void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId) throws PersistenceException
  {
    deleteByTabIdAndPortalRoleId(tabId, portalRoleId, null);
  }

  public void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("TabId", tabId);
    // Both conditions must match, so only the rows for this tab and this role are removed.
    query.addWhere("PortalRoleId", portalRoleId);
    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // The string must match the name the loader is registered under, or the wrong loader is
    // refreshed.
    _pm.refreshLoader("TabInstitutionRoleDbLoader");
  }
}
