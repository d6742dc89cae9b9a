/*
 * Loads module groups through ModuleGroupDbMap. loadAll runs the map's select with no filter and
 * returns the rows as a list. loadByPortalRoleId filters on the portal role id and returns one
 * object.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.persist.ModuleGroupDbLoader;
import java.sql.Connection;
import java.util.List;

/**
 * Loads module groups: all, or the one of a portal role.
 */
public class ModuleGroupDbLoaderImpl extends NewBaseDbLoader<ModuleGroup> implements ModuleGroupDbLoader
{
  public List<ModuleGroup> loadAll() throws PersistenceException
  {
    // With no addWhere, the query reads the whole module_group table.
    return super.loadList(new SimpleSelectQuery(ModuleGroupDbMap.MAP), null);
  }

  public ModuleGroup loadByPortalRoleId(Id portalRoleId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortalRoleId(portalRoleId, null);
  }

  public ModuleGroup loadByPortalRoleId(Id portalRoleId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
    // Matches institution_roles_pk1, and loadObject returns a single group for the role.
    query.addWhere("PortalRoleId", portalRoleId);
    return super.loadObject(query, con);
  }
}
