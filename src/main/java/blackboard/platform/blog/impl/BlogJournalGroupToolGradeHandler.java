/*
 * Finds and changes the grade center column of one group's blog or journal. The group's blog is
 * loaded by group id, and its grade handle, together with the group's course id, picks the
 * gradable item by link ref id. updateGradableItem reuses that lookup, so both do nothing when
 * there is no blog or no grade handle.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.Group;
import blackboard.platform.blog.Blog;
import blackboard.platform.course.CourseGroupToolSingleGradeHandler;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.util.StringUtil;

/**
 * The grade center column of a group's blog (tool handle "blogs") or journal ("journal").
 */
public class BlogJournalGroupToolGradeHandler implements CourseGroupToolSingleGradeHandler
{
  private final String _toolHandle;

  public BlogJournalGroupToolGradeHandler(String toolHandle)
  {
    _toolHandle = toolHandle;
  }

  public String getToolHandle()
  {
    return _toolHandle;
  }

  public GradableItem getGradableItem(Group group)
  {
    // The journal flag is true only for the handle "journal"; any other handle, including "blogs",
    // loads a blog.
    Blog blog = BlogDAO.get().loadByGroupId(group.getId(), "journal".equals(_toolHandle));
    // An ungraded blog has no grade handle, so there is no column to look up.
    if (blog == null || StringUtil.isEmpty(blog.getGradeHandle()))
    {
      return null;
    }
    return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(group.getCourseId(), blog.getGradeHandle());
  }

  /**
   * Sets the points possible of the group's column.
   */
  public void updateGradableItem(Group group, Double newGrade)
  {
    GradableItem item = getGradableItem(group);
    // A null newGrade or a missing column leaves everything unchanged; only the points are written
    // back.
    if (item != null && newGrade != null)
    {
      item.setPoints(newGrade.doubleValue());
      GradableItemDAO.get().persist(item);
    }
  }
}
