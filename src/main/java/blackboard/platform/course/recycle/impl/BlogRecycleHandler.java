/*
 * Recycles a course's blogs or journals. The blog folder is moved first, and then each matching
 * blog loaded for the course is deleted through the blog manager.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogManager;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

public class BlogRecycleHandler
    extends AbstractRecycleHandler
{
  private static String BLOG_DIR = "blog";

  /**
   * True only when the handler is built for the JOURNAL component; it selects which kind of blog
   * loadByCourseId returns, while the same blog folder is moved either way.
   */
  private boolean _isJournal = false;

  public BlogRecycleHandler(Course course)
  {
    super(course);
  }

  public BlogRecycleHandler(Course course, Recycler.Component component)
  {
    this(course);
    // The component must not be null; any value other than JOURNAL, including BLOG, leaves the
    // flag false.
    _isJournal = component.equals(Recycler.Component.JOURNAL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      Id courseId = _course.getId();

      // delete courses/courseID/blog/
      recycleDir(BLOG_DIR);

      // delete blog tables
      BlogManager mgr = BlogManagerFactory.getInstance();
      List<Blog> list = BlogDAO.get().loadByCourseId(courseId, false, _isJournal, false);
      for(Blog blog : list)
      {
        mgr.deleteBlog(_course, blog.getId());
      }
    }
    catch(FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
