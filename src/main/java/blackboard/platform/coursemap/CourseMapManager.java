package blackboard.platform.coursemap;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.coursemap.MapItem;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * The course map: the course menu entries and the content beneath them, as seen by one user.
 */
public interface CourseMapManager
{
  /**
   * With a null rootId, one item per course menu entry; otherwise the items beneath that content
   * item (a folder, lesson or learning unit). With recurse the items carry their children.
   */
  List<MapItem> getItems(Id rootId, Course course, User user, CourseMembership membership, boolean recurse)
      throws PersistenceException;

  /**
   * Drops the cached map of the course, after its menu or content changed.
   */
  void invalidateCache(Id courseId);
}
