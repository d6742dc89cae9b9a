package blackboard.platform.course;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.impl.services.task.TaskDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P3-29: the disk-usage task measures the folder of a course active within its active-days window and
 * keeps the size in the course's disk_usage registry entry.
 */
public class DiskUsageTaskTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void activeCourseFolderIsMeasured() throws Exception
  {
    Course course;
    try
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-DISK");
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-DISK");
      course.setTitle("Disk usage");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    CourseFileManager fm = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    File dir = new File(fm.getRootDirectory("P3-DISK"), "content");
    dir.mkdirs();
    Files.write(new File(dir, "notes.txt").toPath(), new byte[1234]);
    addActivity(course);

    TaskDescriptor td = new TaskDescriptor();
    Properties props = new Properties();
    props.setProperty("active-days", "2");
    td.setTaskProperties(props);
    DiskUsageTask task = new DiskUsageTask();
    task.init(td);
    task.run();

    assertEquals("1234", CourseRegistryEntryDbLoader.Default.getInstance()
        .loadByKeyAndCourseId("disk_usage", course.getId()).getValue());
  }

  private static void addActivity(Course course) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "INSERT INTO activity_accumulator (event_type, course_pk1, timestamp) VALUES ('COURSE_ACCESS', ?, NOW())"))
    {
      stmt.setInt(1, ((PkId) course.getId()).getPk1());
      stmt.executeUpdate();
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
