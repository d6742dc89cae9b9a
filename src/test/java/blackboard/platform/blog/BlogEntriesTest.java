package blackboard.platform.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;

/**
 * A course blog with posted entries: its month index and contributors (BlogEntryDAO,
 * BlogIndexes), and a reader's seen state of an entry kept in blog_entry_user_status.
 */
public class BlogEntriesTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void indexAndSeenState() throws Exception
  {
    Blog blog = new Blog();
    blog.setCourseId(Id.generateId(Course.DATA_TYPE, 990009));
    blog.setTitle("Course blog");
    blog.setType(Blog.BlogType.COURSE);
    BlogDAO.get().persist(blog);
    Id ann = Id.generateId(CourseMembership.DATA_TYPE, 990010);
    Id bob = Id.generateId(CourseMembership.DATA_TYPE, 990011);
    BlogEntry lastMonth = entry(blog, ann, -1);
    entry(blog, ann, 0);
    entry(blog, bob, 0);

    BlogIndexes indexes = BlogEntryDAO.get().getBlogIndexes(blog.getId(), BlogIndexType.MONTH);
    assertEquals(2, indexes.getIndexes().size());
    assertEquals(2, indexes.getIndexes().get(0).getSize());
    List<BlogContributor> contributors = indexes.getContributors(false);
    assertEquals(2, contributors.size());

    Id reader = Id.generateId(CourseMembership.DATA_TYPE, 990012);
    assertTrue(new BlogEntriesUserStatus(reader, blog.getId()).isEntryNew(lastMonth.getId(), lastMonth.getUpdateDate(), false));
    new BlogEntriesUserStatus(reader, blog.getId()).markEntryAsRead(lastMonth.getId(), Calendar.getInstance());
    assertFalse(new BlogEntriesUserStatus(reader, blog.getId()).isEntryNew(lastMonth.getId(), lastMonth.getUpdateDate(), false));
  }

  private static BlogEntry entry(Blog blog, Id author, int monthsAgo)
  {
    BlogEntry e = new BlogEntry();
    e.setBlogId(blog.getId());
    e.setCreatorCourseUserId(author);
    e.setTitle("entry");
    e.setStatus(BlogEntry.BlogEntryStatus.POSTED);
    Calendar when = Calendar.getInstance();
    when.add(Calendar.MONTH, monthsAgo);
    e.setCreationDate(when);
    e.setUpdateDate(when);
    BlogEntryDAO.get().persist(e);
    return e;
  }
}
