/*
 * Writes and deletes CourseRole rows through CourseRoleDbMap, with the base persister doing the
 * SQL. After each successful save or delete, notifyCache asks the persistence manager to refresh
 * "CourseRoleDbLoader". That is the same name CourseRoleDbLoaderImpl uses for its cache keys and
 * its refreshCache filter, so cached loadByIdentifier and loadRemovable results are tied to it.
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
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleDbPersister;

import java.sql.Connection;

public class CourseRoleDbPersisterImpl 
  extends NewBaseDbPersister<CourseRole> 
  implements CourseRoleDbPersister
{
  /**
   * The three permission fields are assigned before super.init runs, so they are already set
   * during base initialization.
   */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _createPermission = new PersistPermission("CourseRole", "create");
    _modifyPermission = new PersistPermission("CourseRole", "modify");
    _deletePermission = new PersistPermission("CourseRole", "delete");

    super.init(pm, appVersion);
  }
  
  public void persist(CourseRole target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  
  /**
   * The one-argument overload reaches here with a null connection.
   */
  public void persist(CourseRole target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CourseRoleDbMap.MAP, target, con);
    // This runs only after doPersist returns; if it throws, no refresh is requested.
    notifyCache();
  }
      
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked before the delete query is built or run.
    SecurityUtil.checkPermission(_deletePermission);
    
    // Delete one or more rows from the database
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRoleDbMap.MAP);
    // "id" is the property that CourseRoleDbMap maps to the pk1 column.
    query.addParameter("id", id);

    // Run the actual query
    super.runQuery(query, con);
    
    // Clean up
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader("CourseRoleDbLoader");
  }
}
