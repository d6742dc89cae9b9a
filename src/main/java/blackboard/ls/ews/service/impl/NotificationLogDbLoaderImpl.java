/*
 * Looks up notification log entries by log id or by course, each through a select over the log
 * object map with one equality criterion. A lookup by course Id first loads the course and takes
 * its text course id. It then runs the same query as the String overload, so both forms match on
 * the stored text.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.impl.NotificationLogDbObjectMap;
import blackboard.ls.ews.service.NotificationLogDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the log of sent notifications (table ews_log). The log keeps the course id as text, the
 * course's course id (as NotificationManagerImpl.logNotifications stores it).
 */
public class NotificationLogDbLoaderImpl extends NewBaseDbLoader<NotificationLog> implements NotificationLogDbLoader
{
  @Override
  public NotificationLog loadById(Id notificationLogId) throws KeyNotFoundException, PersistenceException
  {
    return loadById(notificationLogId, null);
  }

  @Override
  public NotificationLog loadById(Id notificationLogId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(NotificationLogDbObjectMap.MAP);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("id", notificationLogId));
    return super.loadObject(query, connection);
  }

  @Override
  public List<NotificationLog> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  @Override
  public List<NotificationLog> loadByCourseId(Id courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Runs two queries on one connection: the course lookup, then the log query. Exceptions from
    // CourseDbLoader are not caught, so a course that cannot be loaded ends the call before any
    // log is read.
    return loadByCourseId(CourseDbLoader.Default.getInstance().loadById(courseId, connection).getCourseId(), connection);
  }

  @Override
  public List<NotificationLog> loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  @Override
  public List<NotificationLog> loadByCourseId(String courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(NotificationLogDbObjectMap.MAP);
    Criteria criteria = query.getCriteria();
    // The String form skips the course lookup, which saves one query for callers that already hold
    // the course's text id.
    criteria.add(criteria.equal("courseId", courseId));
    return super.loadList(query, connection);
  }
}
