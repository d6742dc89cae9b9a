/*
 * Each write hands its work to NewBaseDbPersister (doPersist or runQuery) and then evicts the
 * course in a finally block, so the eviction runs even when the write throws. The one-argument
 * methods pass a null Connection to the two-argument ones, which keeps the eviction in one place.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;

/**
 * Persists courses through course_main_cr and the update of CourseDbMap, deletes them through course_main_rm,
 * and drops the course from the CourseCache either way.
 */
public class CourseDbPersisterImpl extends NewBaseDbPersister<Course> implements CourseDbPersister
{
  public void persist(Course course) throws ValidationException, PersistenceException
  {
    persist(course, null);
  }

  public void persist(Course course, Connection con) throws ValidationException, PersistenceException
  {
    try
    {
      super.doPersist(CourseDbMap.MAP, course, con);
    }
    finally
    {
      flush(course.getId());
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      DeleteProcedureQuery query = new DeleteProcedureQuery(CourseDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
    }
    finally
    {
      flush(id);
    }
  }

  /**
   * Evicts by the id's external string form, and logs any exception instead of rethrowing it. This
   * way a cache failure neither hides an exception already leaving the finally block nor fails a
   * write that succeeded. A null id throws inside the try and is only logged.
   */
  private void flush(Id id)
  {
    try
    {
      CourseCache.getInstance().flushCourseById(id.toExternalString());
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error flushing course from cache", e);
    }
  }
}
