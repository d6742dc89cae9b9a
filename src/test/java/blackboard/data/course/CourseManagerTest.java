package blackboard.data.course;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P3-17: a course saved and removed through CourseManagerFactory: the row goes (course_main_rm),
 * its course_users rows with it (by their foreign key), and the course's folder is moved to the
 * recycle folder, after which the content system (here the stand-in of an uninstalled one, which
 * holds nothing of the course) purges its resources.
 */
public class CourseManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void removedCourseGoesWithItsFolderToTheRecycleFolder() throws Exception
  {
    String courseId = "P3-RM-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(courseId);
    course.setBatchUid(courseId);
    course.setTitle("To be removed");
    CourseManagerExFactory.getInstance().persist(course);
    File dir = ((CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE))
        .getRootDirectory(courseId);
    assertTrue(new File(dir, "content").mkdirs());
    insert("INSERT INTO course_users (crsmain_pk1, users_pk1, role) VALUES (?, 1, 'P'), (?, 2, 'S')", course.getId(), course.getId());

    CourseManagerFactory.getInstance().remove(course.getId());

    try
    {
      CourseDbLoader.Default.getInstance().loadById(course.getId());
      fail("the removed course still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
    assertEquals(0, count("SELECT COUNT(*) FROM course_users WHERE crsmain_pk1 = ?", course.getId()));
    assertFalse(dir.exists());
    assertTrue(new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(), "1/" + courseId + "/content").isDirectory());
  }
}
