/*
 * Deletes the course's announcements with one delete procedure built from the announcement
 * database map and keyed by the course Id; no files are moved.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.impl.DeleteProcedureQuery;

public class AnnouncementRecycleHandler
    extends AbstractRecycleHandler
{
  public AnnouncementRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      DeleteProcedureQuery query = new DeleteProcedureQuery(AnnouncementDbMap.MAP);
      query.addParameter("CourseId", _course.getId());
      _persistenceManager.runDbQuery(query);
    }
    catch(PersistenceException e)
    {
      // The checked persistence error is rethrown unchecked so that execute keeps the interface's
      // signature, which throws no checked exceptions.
      throw new PersistenceRuntimeException(e);
    }
  }
}
