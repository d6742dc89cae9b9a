package blackboard.persist.role.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.security.SecurityUtil;
import blackboard.portal.persist.PortalBrandingDbPersister;

import java.sql.Connection;

public class PortalRoleDbPersisterImpl
    extends NewBaseDbPersister<PortalRole>
    implements PortalRoleDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  private final PersistPermission _persistPermission =
      new PersistPermission("PortalRole", "persist");
  private final PersistPermission _deletePermission =
      new PersistPermission("PortalRole", "delete");

  /**
   * Saves the given PortalRole in the database. If a PortalRole already exists
   * with the PortalRole's Id, then the new PortalRole will replace it.
   *
   * @param obj The PortalRole to save.
   * @exception ValidationException
   * @exception PersistenceException
   */
  @Override
  public void persist(PortalRole obj)
      throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }

  /**
   * Saves the given PortalRole in the database, using the provided
   * Connection (except for auto-generated Id's [i.e., database
   * sequences]). If a PortalRole already exists with the PortalRole's
   * Id, then the new PortalRole will replace it.
   *
   * @param obj The PortalRole to save.
   * @param conn The database connection to use. You may disable autocommit
   *  and perform a series of transactions.
   * @exception ValidationException
   * @exception PersistenceException
   */
  @Override
  public void persist(PortalRole obj, Connection conn)
      throws ValidationException, PersistenceException
  {
    // The permission check comes before any write, so a caller without it changes nothing.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(PortalRoleDbMap.MAP, obj, conn);
    // Both the loader cache and the per-user role cache are cleared after the write, so later
    // loads see the saved role.
    notifyCache();
    UserPortalRoleCache.getInstance().flushAll();
  }

  /**
   * Deletes a PortalRole that corresponds with the given Id. If the Id
   * is UNSET_ID, or it doesn't match a known PortalRole, then no records
   * will be affected. Note that this will clear the cache of any objects
   * created by the PortalRoleDbLoader since those may contain the role
   * to be removed.
   *
   * @param anId The Id of the role to remove.
   * @exception KeyNotFoundException
   * @exception PersistenceException
   */
  @Override
  public void deleteById(Id anId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(anId, null);
  }


  /**
   * Deletes the PortalRole with the given internal Id if it
   * exists, using the given Connection. Note that this
   * will clear the cache of any objects created by the
   * PortalRoleDbLoader since those may contain the role
   * to be removed.
   *
   * @param id The Id of the PortalRole
   * @param conn The Connection to use.
   * @exception KeyNotFoundException
   * @exception PersistenceException
   */
  @Override
  public void deleteById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {

    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery ql = new DeleteProcedureQuery(PortalRoleDbMap.MAP);
    ql.addParameter("id", id);
    // Deletion runs through the map's delete procedure with the id as its only parameter.
    super.runQuery(ql, conn);
    notifyCache();
    // Portal branding caching is also cleared, since it may refer to the removed role.
    PortalBrandingDbPersister.Default.getInstance().notifyCache();
    UserPortalRoleCache.getInstance().flushAll();
  }

  /**
   * Refreshes the cache of the PortalRoleDbLoader
   */
  private void notifyCache() throws PersistenceException
  {
    // Clears the loader's cached entries through the persistence manager by loader name.
    _pm.refreshLoader("PortalRoleDbLoader");
  }

}
