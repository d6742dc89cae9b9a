/*
 * Writes and deletes CourseToc rows, building on the column map in CourseTocDbMap. init sets the
 * create, modify and delete permissions for the CourseToc entity, then hands over to the base
 * class. Each public operation has a form without a Connection that passes null to the form that
 * takes one, so the work lives in one place.
 */
package blackboard.persist.navigation.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class CourseTocDbPersisterImpl extends NewBaseDbPersister<CourseToc> implements CourseTocDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _createPermission = new PersistPermission("CourseToc", "create");
    _modifyPermission = new PersistPermission("CourseToc", "modify");
    _deletePermission = new PersistPermission("CourseToc", "delete");

    // Runs only after the three permission fields are assigned, so they are already set when the
    // base class initialises.
    super.init(pm, appVersion);
  }

  @Override
  public void persist(CourseToc target)
  throws ValidationException, PersistenceException
  {
    persist(target, (Connection)null);
  }

  @Override
  public void persist(CourseToc coursetoc, Connection con)
  throws ValidationException, PersistenceException
  {
    super.doPersist(CourseTocDbMap.MAP, coursetoc, con);
  }

  @Override
  public void deleteById(Id id)
  throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  @Override
  public void deleteById(Id id, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked before any query is built, in both delete methods.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseTocDbMap.MAP);
    // "id" is the name of the primary-key mapping in CourseTocDbMap. deleteByCourseId uses
    // "CourseId" in the same way, so these parameter names have to stay in step with the names
    // registered in the map.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  @Override
  public void deleteByCourseId(Id courseId)
  throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(courseId, (Connection)null);
  }

  @Override
  public void deleteByCourseId(Id courseId, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseTocDbMap.MAP);
    query.addParameter("CourseId", courseId);

    super.runQuery(query, con);
  }
}
