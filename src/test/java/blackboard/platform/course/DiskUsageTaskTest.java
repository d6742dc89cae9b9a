package blackboard.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.email.QuotaNotificationTask;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.impl.services.task.TaskDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * The disk-usage task measures the folder of a course active within its active-days window and
 * keeps the size in the course's disk_usage registry entry; the quota task mails the instructors of a
 * course whose disk usage is over its quota (BbMail to bbconfig.smtpserver.hostname: an in-memory
 * server on this machine, port 25).
 */
public class DiskUsageTaskTest
{
  /**
   * In-memory mail server shared by every test in the class. The quota mails are sent to it.
   */
  private static Wiser _smtp;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Listens on port 25, where the mail is sent. On most Unix systems ports below 1024 need
    // elevated rights.
    _smtp = new Wiser(25);
    _smtp.setHostname("localhost");
    _smtp.start();
  }

  @AfterClass
  public static void stop()
  {
    // Stopped once after all tests so the port is freed.
    _smtp.stop();
  }

  @Test
  public void activeCourseFolderIsMeasured() throws Exception
  {
    Course course;
    try
    {
      // The course is reused across runs. Only the first run creates it.
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-DISK");
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-DISK");
      course.setTitle("Disk usage");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    CourseFileManager fm = FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    // The course's folder is found by course id, with a "content" folder under it.
    File dir = new File(fm.getRootDirectory("P3-DISK"), "content");
    dir.mkdirs();
    // 1234 zero bytes, rewritten each run. The expected size of 1234 holds only while this is the
    // folder's only file.
    Files.write(new File(dir, "notes.txt").toPath(), new byte[1234]);
    // An access stamped now puts the course inside the 2-day active window set below.
    addActivity(course);

    TaskDescriptor td = new TaskDescriptor();
    Properties props = new Properties();
    props.setProperty("active-days", "2");
    td.setTaskProperties(props);
    DiskUsageTask task = new DiskUsageTask();
    task.init(td);
    task.run();

    // The size is stored as the decimal string of the byte count.
    assertEquals("1234", CourseRegistryEntryDbLoader.Default.getInstance()
        .loadByKeyAndCourseId("disk_usage", course.getId()).getValue());
  }

  @Test
  public void instructorOfCourseOverQuotaIsMailed() throws Exception
  {
    // the course's own limits apply (no system quota needed), and the disk-usage task measured 1234 bytes
    User instructor = instructorOfCourseUsing1234Bytes("quota", 1000L, 2000L);
    // only an absolute limit is set, and 1234 bytes pass it
    User absInstructor = instructorOfCourseUsing1234Bytes("abs", -1L, 1000L);
    // The sender is set only when missing. The mail's envelope sender must equal whichever value
    // is in the registry.
    if (SystemRegistryUtil.getString("sysadmin_email_designate", null) == null)
    {
      SystemRegistryUtil.setString("sysadmin_email_designate", "admin@example.edu");
    }

    TaskDescriptor td = new TaskDescriptor();
    // Period of one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
    td.setPeriod(86400000L);
    QuotaNotificationTask task = new QuotaNotificationTask();
    task.init(td);
    // run() takes the singleton lock that keeps a daily task to once a day; its work is execute()
    task.execute();

    // no message bundle ships, so subject and body are the bundle keys; the mail is the instructor's,
    // and 1234 bytes pass the soft limit only; the other course's instructor gets the absolute notice
    String sender = null;
    String body = null;
    String absBody = null;
    // Every address carries a fresh stamp, so messages from other tests or courses never match.
    for (WiserMessage received : _smtp.getMessages())
    {
      if (instructor.getEmailAddress().equals(received.getEnvelopeReceiver()))
      {
        sender = received.getEnvelopeSender();
        body = new String(received.getData(), "UTF-8");
      }
      if (absInstructor.getEmailAddress().equals(received.getEnvelopeReceiver()))
      {
        absBody = new String(received.getData(), "UTF-8");
      }
    }
    assertEquals(SystemRegistryUtil.getString("sysadmin_email_designate", null), sender);
    assertTrue(body, body.contains("quota.email.message.course.soft"));
    // String.valueOf keeps the failure message printable when no absolute-limit mail arrived.
    assertTrue(String.valueOf(absBody), absBody != null && absBody.contains("quota.email.message.course.abs"));
  }

  /** The instructor, with an e-mail address, of a new course with these limits that uses 1234 bytes. */
  private static User instructorOfCourseUsing1234Bytes(String name, long softLimit, long absoluteLimit)
      throws Exception
  {
    // One stamp keeps the course id, user name and address unique for each call.
    String stamp = String.valueOf(System.nanoTime());
    Course course = new Course();
    course.setCourseId("P3-" + name.toUpperCase() + "-" + stamp);
    course.setTitle("Quota");
    // A soft limit of -1 leaves only the absolute limit. The "abs" course is called this way.
    course.setSoftLimit(softLimit);
    course.setAbsoluteLimit(absoluteLimit);
    CourseDbPersister.Default.getInstance().persist(course);
    User instructor = new User();
    instructor.setUserName("p3-" + name + "-" + stamp);
    instructor.setGivenName("Quota");
    instructor.setFamilyName("Instructor");
    instructor.setEmailAddress(name + stamp + "@example.edu");
    UserDbPersister.Default.getInstance().persist(instructor);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(instructor.getId());
    cm.setRole(CourseMembership.Role.INSTRUCTOR);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // With the override, the course's own limits are the ones checked. The usage is written
    // directly, as if the disk-usage task had measured 1234 bytes.
    CourseRegistryUtil.setString(course.getId(), "quota_override", "Y");
    CourseRegistryUtil.setString(course.getId(), "disk_usage", "1234");
    return instructor;
  }

  private static void addActivity(Course course) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "INSERT INTO activity_accumulator (event_type, course_pk1, timestamp) VALUES ('COURSE_ACCESS', ?, NOW())"))
    {
      // Activity is keyed by the course's int key and stamped with the database's current time.
      stmt.setInt(1, ((PkId) course.getId()).getPk1());
      stmt.executeUpdate();
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
