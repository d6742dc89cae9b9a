/*
 * Each write passes either the map or a query built on it to NewBaseDbPersister along with the
 * caller's Connection. Each one-argument method delegates with a null Connection. Unlike
 * CourseDbPersisterImpl, nothing here evicts a cache entry after a write.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Persists course memberships through course_users_cr and the update of CourseMembershipDbMap; deletes one
 * through course_users_rm, or all of a course's with a plain delete.
 */
public class CourseMembershipDbPersisterImpl extends NewBaseDbPersister<CourseMembership> implements
    CourseMembershipDbPersister
{
  public void persist(CourseMembership membership) throws ValidationException, PersistenceException
  {
    persist(membership, null);
  }

  public void persist(CourseMembership membership, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CourseMembershipDbMap.MAP, membership, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Wraps the map in a DeleteProcedureQuery whose single parameter, named "id", carries the
   * membership id.
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseMembershipDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(courseId, null);
  }

  /**
   * Builds a DeleteQuery that matches rows on the map's "CourseId" property, which the map binds
   * to crsmain_pk1, so one call covers all of a course's memberships. This depends on the property
   * keeping that name in CourseMembershipDbMap.
   */
  public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    super.runQuery(new DeleteQuery(CourseMembershipDbMap.MAP, "CourseId", courseId), con);
  }
}
