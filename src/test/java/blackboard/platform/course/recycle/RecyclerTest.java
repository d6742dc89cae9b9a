package blackboard.platform.course.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Emptying areas of a course through RecyclerFactory, from within the course (as the
 * course's control panel runs it). The items under the content area's folder go; an item's folder
 * on disk is moved to the recycle folder, and for a folder not on disk (an item's, the groups',
 * uploads' and blogs' folders) the content system, here the stand-in of an uninstalled one that
 * holds nothing, is asked to move it instead. (The grade center area is left out: it passes a
 * course key to gradebook_main_rm, which on MariaDB takes the Grade Center's column delete
 * arguments, a column key and the soft-delete flag.)
 */
public class RecyclerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void contentAreaIsEmptiedIntoTheRecycleFolder() throws Exception
  {
    // The nanoTime suffix makes the course id and batch uid unique for each run.
    String run = "P3-RC-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Recycled");
    CourseDbPersister.Default.getInstance().persist(course);
    Content area = new ContentFolder();
    Content onDisk = new CourseDocument();
    Content notOnDisk = new CourseDocument();
    // The area is saved first, so its id exists when the two items take it as their parent.
    for (Content c : new Content[] { area, onDisk, notOnDisk })
    {
      c.setCourseId(course.getId());
      // The area itself is top level.
      c.setParentId(c == area ? null : area.getId());
      c.setTitle("Item");
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, c));
    }
    CourseContentFileManager files = FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
    // Only this item gets a folder on disk. The other item has none, so the recycler has to ask
    // the content system for it.
    File dir = files.getRootDirectory(course, onDisk.getId());
    // True only if the folder did not exist already. Its absence after the run then shows the
    // recycler moved it.
    assertTrue(dir.mkdirs());

    // The recycler runs within the course. The course id is cleared in the finally block so later
    // tests do not inherit it.
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    ctx.setCourseId(course.getId());
    try
    {
      Recycler recycler = RecyclerFactory.newInstance(course);
      // Only the area's id is given. The items under it are what must go.
      recycler.addComponent(Recycler.Component.CONTENT, Collections.singletonList(area.getId()));
      recycler.addComponent(Recycler.Component.GROUPS);
      recycler.addComponent(Recycler.Component.DROPBOX);
      recycler.addComponent(Recycler.Component.ANNOUNCMENTS);
      recycler.addComponent(Recycler.Component.GLOSSARY);
      recycler.addComponent(Recycler.Component.BLOG);
      List<RecycleError> errors = recycler.execute();
      // The first error's message becomes the failure message, so a failure shows why.
      assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
    }
    finally
    {
      ctx.setCourseId(null);
    }
    // The area's children are gone. The area itself is not checked.
    assertEquals(0, ContentDbLoader.Default.getInstance().loadChildren(area.getId()).size());
    assertFalse(dir.exists());
  }

  /**
   * The blog area: the handler moves the course's blog folder, so the file of an entry is then not
   * on disk and the content system (not installed: nothing of the course there) is asked to remove
   * it; the blogs, entries and file rows go.
   */
  @Test
  public void blogAreaDropsTheCourseBlogs() throws Exception
  {
    String run = "P5-RC-BLOG-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Recycled blogs");
    CourseDbPersister.Default.getInstance().persist(course);
    // Ends up holding the second blog's entry, which the file is attached to.
    BlogEntry entry = null;
    for (int i = 0; i < 2; i++)
    {
      Blog blog = new Blog();
      blog.setCourseId(course.getId());
      blog.setTitle("Blog " + i);
      blog.setType(Blog.BlogType.COURSE);
      BlogDAO.get().persist(blog);
      entry = new BlogEntry();
      entry.setBlogId(blog.getId());
      entry.setTitle("entry");
      entry.setStatus(BlogEntry.BlogEntryStatus.POSTED);
      BlogEntryDAO.get().persist(entry);
    }
    BlogEntryFile file = new BlogEntryFile();
    file.setBlogEntryId(entry.getId());
    file.setName("notes.txt");
    file.setLinkName("notes.txt");
    BlogEntryFileDAO.get().persist(file);
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    ctx.setCourseId(course.getId());
    try
    {
      File onDisk = BlogManagerFactory.getInstance().getBlogEntryFile(entry, file);
      // With &&, the file is created only if the folders were new. Folders left from an earlier
      // run fail the test here.
      assertTrue(onDisk.getParentFile().mkdirs() && onDisk.createNewFile());
      Recycler recycler = RecyclerFactory.newInstance(course);
      recycler.addComponent(Recycler.Component.BLOG);
      List<RecycleError> errors = recycler.execute();
      assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
    }
    finally
    {
      ctx.setCourseId(null);
    }
    // Checked by course for the blogs and by entry for the file rows.
    assertEquals(0, PlatformTestSupport.count("SELECT COUNT(*) FROM blogs WHERE crsmain_pk1 = ?", course.getId()));
    assertEquals(0, PlatformTestSupport.count("SELECT COUNT(*) FROM blog_entry_files WHERE blog_entry_pk1 = ?", entry.getId()));
  }

  /**
   * The discussion board area: the course's conference, made with the course by course_main_cr,
   * is loaded and its forums handed to forum_main_rm; the board's folder goes to the recycle folder.
   */
  @Test
  public void discussionBoardAreaIsRecycled() throws Exception
  {
    String run = "P5-RC-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Recycled board");
    CourseDbPersister.Default.getInstance().persist(course);
    // The board's folder is "db" under the course's root folder.
    File dir = new File(((blackboard.platform.filesystem.manager.CourseFileManager) FileSystemServiceFactory
        .getInstance().getFileManager(Course.DATA_TYPE)).getRootDirectory(course), "db");
    assertTrue(dir.mkdirs());
    // Unlike the content and blog tests, no course is set on the context here.
    Recycler recycler = RecyclerFactory.newInstance(course);
    recycler.addComponent(Recycler.Component.DISCUSSION_BOARD);
    List<RecycleError> errors = recycler.execute();
    assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
    assertFalse(dir.exists());
  }

  /**
   * The assessment area: the course's assessments go through qti_asi_data_rm.
   */
  @Test
  public void assessmentAreaDropsTheCourseAssessments() throws Exception
  {
    String run = "P6-RC-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Recycled assessments");
    CourseDbPersister.Default.getInstance().persist(course);
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      // A row holding only the course key is enough for the area to find.
      try (PreparedStatement stmt = con.prepareStatement("INSERT INTO qti_asi_data (crsmain_pk1) VALUES (?)"))
      {
        Bb5Util.setId(stmt, 1, course.getId());
        stmt.executeUpdate();
      }
      Recycler recycler = RecyclerFactory.newInstance(course);
      recycler.addComponent(Recycler.Component.ASSESSMENT);
      List<RecycleError> errors = recycler.execute();
      assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
      // The row must be gone after the assessment area is emptied.
      try (PreparedStatement stmt = con.prepareStatement("SELECT COUNT(*) FROM qti_asi_data WHERE crsmain_pk1 = ?"))
      {
        Bb5Util.setId(stmt, 1, course.getId());
        ResultSet rs = stmt.executeQuery();
        rs.next();
        assertEquals(0, rs.getInt(1));
      }
    }
    finally
    {
      // The connection is released even when the recycler or a check fails.
      cm.releaseConnection(con);
    }
  }
}
