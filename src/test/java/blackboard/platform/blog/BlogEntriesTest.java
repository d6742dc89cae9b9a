/*
 * Two tests on course blogs persisted straight through the DAOs. The first posts three entries,
 * one dated a month back, and checks the month index, the contributor list and a reader's new/read
 * state. The second persists a real course and makes it the thread's course context. It records
 * two files on one entry and one on another, each with a twelve-byte copy on disk. It then checks
 * that deleting an entry removes its file rows, content-file rows and disk copies while the other
 * entry's file stays, including when the thread context has no course.
 */
package blackboard.platform.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.context.ContextManagerFactory;

/**
 * A course blog with posted entries: its month index and contributors (BlogEntryDAO,
 * BlogIndexes), a reader's seen state of an entry kept in blog_entry_user_status, and an entry's
 * files (blog_entry_files_vw) listed and deleted with the entry.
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
    // The course and memberships are generated ids with no rows behind them; the DAOs get only the
    // ids.
    blog.setCourseId(Id.generateId(Course.DATA_TYPE, 990009));
    blog.setTitle("Course blog");
    blog.setType(Blog.BlogType.COURSE);
    BlogDAO.get().persist(blog);
    Id ann = Id.generateId(CourseMembership.DATA_TYPE, 990010);
    Id bob = Id.generateId(CourseMembership.DATA_TYPE, 990011);
    // Ann posts last month and this month, and Bob posts this month. That gives two month buckets,
    // with the current month holding two entries and expected first, and two distinct
    // contributors.
    BlogEntry lastMonth = entry(blog, ann, -1);
    entry(blog, ann, 0);
    entry(blog, bob, 0);

    BlogIndexes indexes = BlogEntryDAO.get().getBlogIndexes(blog.getId(), BlogIndexType.MONTH);
    assertEquals(2, indexes.getIndexes().size());
    assertEquals(2, indexes.getIndexes().get(0).getSize());
    List<BlogContributor> contributors = indexes.getContributors(false);
    assertEquals(2, contributors.size());

    Id reader = Id.generateId(CourseMembership.DATA_TYPE, 990012);
    // Each check builds a new BlogEntriesUserStatus, so after markEntryAsRead the entry stops
    // being new only through what was stored, not through state kept in one object.
    assertTrue(new BlogEntriesUserStatus(reader, blog.getId()).isEntryNew(lastMonth.getId(), lastMonth.getUpdateDate(), false));
    new BlogEntriesUserStatus(reader, blog.getId()).markEntryAsRead(lastMonth.getId(), Calendar.getInstance());
    assertFalse(new BlogEntriesUserStatus(reader, blog.getId()).isEntryNew(lastMonth.getId(), lastMonth.getUpdateDate(), false));
  }

  @Test
  public void entryFilesAreListedAndDeletedWithTheEntry() throws Exception
  {
    // One run suffix keeps both the course id and the batch uid unique per run.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P5-BLOG-" + run);
    course.setBatchUid("P5-BLOG-" + run);
    course.setTitle("Blog files");
    CourseDbPersister.Default.getInstance().persist(course);
    // Keeps the current virtual host, sets this course as the context's course, and leaves the
    // other three ids unset.
    ContextManagerFactory.getInstance().setContext(
        ContextManagerFactory.getInstance().getContext().getVirtualHost().getId(), course.getId(), Id.UNSET_ID, Id.UNSET_ID, Id.UNSET_ID);
    Blog blog = new Blog();
    blog.setCourseId(course.getId());
    blog.setTitle("Course blog with files");
    blog.setType(Blog.BlogType.COURSE);
    BlogDAO.get().persist(blog);
    Id author = Id.generateId(CourseMembership.DATA_TYPE, 990013);
    BlogEntry first = entry(blog, author, 0);
    BlogEntry second = entry(blog, author, 0);
    BlogManager mgr = BlogManagerFactory.getInstance();
    // Both entries get a file named notes.txt, so deleting the first must leave the second's file
    // of the same name.
    BlogEntryFile notes = file(mgr, first, "notes.txt");
    file(mgr, first, "slides.pdf");
    BlogEntryFile secondNotes = file(mgr, second, "notes.txt");

    List<BlogEntryFile> files = mgr.getBlogEntryFiles(first);
    assertEquals(2, files.size());
    // 12 is the size the helper stored on the row, equal to the bytes it wrote.
    assertEquals(12L, files.get(0).getSize());
    assertEquals(1, mgr.getBlogEntryFiles(second).size());

    mgr.deleteBlogEntry(course, first);
    assertTrue(BlogEntryFileDAO.get().loadByBlogEntryId(first.getId()).isEmpty());
    assertEquals("notes.txt", mgr.getBlogEntryFiles(second).get(0).getName());
    try
    {
      // The recorded file's fileId is loaded as a content file; the expected KeyNotFoundException
      // shows that row went with the entry.
      ContentFileDbLoader.Default.getInstance().loadById(notes.getFileId());
      fail("the deleted entry's files row is left");
    }
    catch (KeyNotFoundException expected)
    {
    }

    // the entry's course is the one passed, not the context's: here the context has no course
    File onDisk = mgr.getBlogEntryFile(second, secondNotes);
    // The host id is kept before purgeContext, so that the finally block can restore a context
    // with the host and no course and later tests still find a virtual host on the thread.
    Id host = ContextManagerFactory.getInstance().getContext().getVirtualHost().getId();
    ContextManagerFactory.getInstance().purgeContext();
    try
    {
      mgr.deleteBlogEntry(course, second);
    }
    finally
    {
      ContextManagerFactory.getInstance().setContext(host, Id.UNSET_ID, Id.UNSET_ID, Id.UNSET_ID, Id.UNSET_ID);
    }
    assertTrue(BlogEntryFileDAO.get().loadByBlogEntryId(second.getId()).isEmpty());
    assertFalse(onDisk.exists());
  }

  /** A file of the entry as addBlogEntryFile records it, and its copy in the entry's folder. */
  private static BlogEntryFile file(BlogManager mgr, BlogEntry entry, String name) throws Exception
  {
    BlogEntryFile bef = new BlogEntryFile();
    bef.setBlogEntryId(entry.getId());
    bef.setName(name);
    bef.setLinkName(name);
    bef.setSize(12L);
    BlogEntryFileDAO.get().persist(bef);
    // The path comes from the manager for this entry and file, so the copy lies where the entry's
    // files are looked up. mkdirs creates the entry's folder, which may not exist yet.
    File onDisk = mgr.getBlogEntryFile(entry, bef);
    onDisk.getParentFile().mkdirs();
    // "twelve bytes" is 12 bytes in UTF-8, matching setSize(12L).
    java.nio.file.Files.write(onDisk.toPath(), "twelve bytes".getBytes("UTF-8"));
    return bef;
  }

  /**
   * Persists a POSTED entry whose creation and update dates are both the current time moved by
   * monthsAgo months, so -1 gives last month and 0 gives now.
   */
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
