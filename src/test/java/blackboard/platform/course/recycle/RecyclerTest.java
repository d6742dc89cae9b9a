package blackboard.platform.course.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P3-19: emptying areas of a course through RecyclerFactory, from within the course (as the
 * course's control panel runs it). The items under the content area's folder go; an item's folder
 * on disk is moved to the recycle folder, and for a folder not on disk (an item's, the groups',
 * uploads' and blogs' folders) the content system, here the stand-in of an uninstalled one that
 * holds nothing, is asked to move it instead. (The discussion board, assessment and grade center
 * areas are left out: a course made here has no forum conference, and the procedures
 * qti_asi_data_rm and gradebook_settings_rm are not in the schema.)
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
    String run = "P3-RC-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Recycled");
    CourseDbPersister.Default.getInstance().persist(course);
    Content area = new ContentFolder();
    Content onDisk = new CourseDocument();
    Content notOnDisk = new CourseDocument();
    for (Content c : new Content[] { area, onDisk, notOnDisk })
    {
      c.setCourseId(course.getId());
      c.setParentId(c == area ? null : area.getId());
      c.setTitle("Item");
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, c));
    }
    CourseContentFileManager files = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
    File dir = files.getRootDirectory(course, onDisk.getId());
    assertTrue(dir.mkdirs());

    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    ctx.setCourseId(course.getId());
    try
    {
      Recycler recycler = RecyclerFactory.newInstance(course);
      recycler.addComponent(Recycler.Component.CONTENT, Collections.singletonList(area.getId()));
      recycler.addComponent(Recycler.Component.GROUPS);
      recycler.addComponent(Recycler.Component.DROPBOX);
      recycler.addComponent(Recycler.Component.ANNOUNCMENTS);
      recycler.addComponent(Recycler.Component.GLOSSARY);
      recycler.addComponent(Recycler.Component.BLOG);
      List<RecycleError> errors = recycler.execute();
      assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
    }
    finally
    {
      ctx.setCourseId(null);
    }
    assertEquals(0, ContentDbLoader.Default.getInstance().loadChildren(area.getId()).size());
    assertFalse(dir.exists());
  }
}
