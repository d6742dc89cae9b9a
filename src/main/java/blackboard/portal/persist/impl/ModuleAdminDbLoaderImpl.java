/*
 * Lists the module_admin rows of one user, filtering through the "UserId" property of
 * ModuleAdminDbMap; loadList returns them as a list.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleAdmin;
import blackboard.portal.persist.ModuleAdminDbLoader;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the modules users administer as delegated administrators.
 */
public class ModuleAdminDbLoaderImpl extends NewBaseDbLoader<ModuleAdmin> implements ModuleAdminDbLoader
{
  public List<ModuleAdmin> loadByUserId(Id userId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleAdminDbMap.MAP);
    // Matches users_pk1 through the map, so a user who administers several modules gets one entry
    // per module.
    query.addWhere("UserId", userId);
    return super.loadList(query, null);
  }
}
