/*
 * Saves and deletes course-category memberships through the base persister and
 * CourseCategoryMembershipDbMap.MAP, checking a permission before each database call. The two
 * permissions are built once per instance in the constructor and reused on every call. The
 * overloads without a Connection pass null to the forms that check and write.
 */
package blackboard.persist.category.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryMembershipDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class CourseCategoryMembershipDbPersisterImpl extends NewBaseDbPersister<BbCourseCategoryMembership> implements CourseCategoryMembershipDbPersister
{

  private final PersistPermission _persistPermission;

  private final PersistPermission _deletePermission;

	public CourseCategoryMembershipDbPersisterImpl()
	{
		// Both permissions share the "CourseCategoryMembership" name and differ only by action, so
		// save and delete are checked separately.
		_persistPermission = new PersistPermission("CourseCategoryMembership", "persist");
		_deletePermission= new PersistPermission("CourseCategoryMembership", "delete");
	}

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Adds nothing to the base init: the persistence manager and version go straight to the
    // superclass.
    super.init(pm, appVersion);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryMembershipDbPersister#persist(blackboard.data.category.BbCourseCategoryMembership)
   */
  public void persist(BbCourseCategoryMembership categoryMembership) throws ValidationException, PersistenceException
  {
    persist(categoryMembership, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryMembershipDbPersister#persist(blackboard.data.category.BbCourseCategoryMembership, java.sql.Connection)
   */
  public void persist(BbCourseCategoryMembership categoryMembership,Connection con) throws ValidationException, PersistenceException
  {
    // The check runs ahead of doPersist, so the write is reached only after the check returns.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(CourseCategoryMembershipDbMap.MAP, categoryMembership, con);
  }
  
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Same order as persist: the delete permission is checked before the query is built, and
    // unlike category deletes, no loader refresh follows.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseCategoryMembershipDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}
