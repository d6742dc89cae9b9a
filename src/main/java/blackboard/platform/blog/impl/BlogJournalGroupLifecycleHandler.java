package blackboard.platform.blog.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.course.CourseGroupLifecycleHandler;
import blackboard.platform.log.LogServiceFactory;

/**
 * Keeps the group blogs (tool handle "blogs") or group journals ("journal") in step with the
 * course's groups: a group that has the tool gets an empty blog, a deleted group loses its blogs.
 */
public class BlogJournalGroupLifecycleHandler implements CourseGroupLifecycleHandler
{
  private final String _toolHandle;

  public BlogJournalGroupLifecycleHandler(String toolHandle)
  {
    _toolHandle = toolHandle;
  }

  public String getToolHandle()
  {
    return _toolHandle;
  }

  public void handleGroupUpdated(Group group)
  {
    // Only the course id is passed on, never the group, so the empty blog is added course-wide,
    // not for this group alone.
    BlogManagerFactory.getInstance().addEmptyGroupBlog(group.getCourseId());
  }

  public void handleGroupCreatedByCX(Group group)
  {
    // This is the same course-wide call as for an update.
    BlogManagerFactory.getInstance().addEmptyGroupBlog(group.getCourseId());
  }

  public void handleGroupDeleted(Id courseId, Id groupId)
  {
    try
    {
      // A failure to load the course or to delete the blogs is logged below and goes no further,
      // so the group deletion itself is not stopped.
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      BlogManagerFactory.getInstance().deleteAllBlogsByGroupId(course, groupId);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Could not delete the " + _toolHandle + " of group " + groupId, e);
    }
  }
}
