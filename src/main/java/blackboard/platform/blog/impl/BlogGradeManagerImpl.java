package blackboard.platform.blog.impl;

import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogGradeManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

/**
 * The grade center column of a graded blog or journal: the gradable item whose link ref id is
 * the blog's grade handle.
 */
public class BlogGradeManagerImpl implements BlogGradeManager
{
  public Blog getBlogByGradeHandle(String gradeHandle, Id contextId)
  {
    return BlogDAO.get().loadByGradeHandle(gradeHandle, contextId);
  }

  public float getBlogPointsPossible(Blog blog)
  {
    GradableItem item = getGradableItem(blog);
    // A blog with no column reads as zero points, not as an error.
    return item == null ? 0f : (float) item.getPoints();
  }

  public boolean isGradeVisibleToStudent(Blog blog)
  {
    GradableItem item = getGradableItem(blog);
    // A blog with no column is never shown to students as graded.
    return item != null && item.isVisibleToStudents();
  }

  /**
   * A graded blog gets its column (with the given points when it has none yet) and keeps its
   * title on it; a blog no longer graded hands its column over to the grade center.
   */
  public void saveBlogGradeInformation(Blog blog, float oldPointsPossible)
  {
    // A blog without a grade handle has no column to keep in step, so nothing is created, renamed
    // or handed over.
    if (StringUtil.isEmpty(blog.getGradeHandle()))
    {
      return;
    }
    GradableItem item = getGradableItem(blog);
    if (!blog.isGradingAllowed())
    {
      if (item != null)
      {
        // The column is not deleted here. Its ownership passes to the grade center, found by the
        // course and the grade handle.
        GradebookManagerFactory.getInstance().transferOwnershipToGradeCenter(blog.getCourseId(), blog.getGradeHandle());
      }
      return;
    }
    if (item == null)
    {
      // the column goes into the course's Journal or Blog category (made when the course has none)
      GradebookManagerFactory.getInstance().createGradableItem(blog.getTitle(), blog.getCourseId(), oldPointsPossible,
          blog.getGradeHandle(), ScoreProviderStrings.BLOG, blog.getIsJournal() ? "Journal" : "Blog", null, false);
    }
    else if (!blog.getTitle().equals(item.getTitle()))
    {
      // Only a changed title is written to an existing column. Its points stay as they are,
      // because oldPointsPossible is used only when the column is created.
      item.setTitle(blog.getTitle());
      GradableItemDAO.get().persist(item);
    }
  }

  public void deleteGradeCenterColumn(final Id columnId) throws PersistenceException, BbSecurityException
  {
    GradableItemDAO.get().deleteById(columnId);
  }

  private GradableItem getGradableItem(Blog blog)
  {
    // This uses the same empty-handle rule as saving: such a blog has no column, so callers get
    // null.
    if (StringUtil.isEmpty(blog.getGradeHandle()))
    {
      return null;
    }
    return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(blog.getCourseId(), blog.getGradeHandle());
  }
}
