/*
 * Runs the batch controller over CSV text held in memory, with one BatchOptions per run that names
 * the record type, the operation and any extra info. Each test then checks the success count, the
 * error list and the rows left in the database. The fixed names can be rerun: importUsers deletes
 * its user first, reEnrolUsers clears or makes its course and users, and the header test uses
 * insert or update.
 */
package blackboard.platform.batch;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.batch.course.BatchCourse;
import blackboard.platform.batch.enroll.BatchEnrollment;
import blackboard.platform.batch.enroll.BatchEnrollmentExtraInfo;
import blackboard.platform.batch.user.BatchUser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A CSV file of users imported by the batch controller: the good row creates a user, the row without
 * its required last name is reported as an error. A file of enrolments run twice as insert or
 * update: the second run re-enrols the two users that the first enrolled (their enrolments stay
 * one each); a row of an unknown course is reported as an error each time.
 */
public class BatchControllerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void importUsers() throws Exception
  {
    try
    {
      // InsertOnly could not create p3-batch again if an earlier run left it. On a first run the
      // lookup throws KeyNotFoundException, which is ignored.
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName("p3-batch").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    // The first row's second column is read back below as the family name "Batch". The second row
    // leaves that column empty, so only it fails.
    String csv = "\"p3-batch\",\"Batch\",\"Bea\",\"bea@example.org\",\"pw\"\n\"p3-batch2\",\"\",\"Nobody\",\"\",\"pw\"\n";
    BatchController bc = new BatchController(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly,
                                                              null, false));
    bc.processBatch(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

    assertEquals(1, bc.getSuccessCount());
    assertEquals(1, bc.getErrors().size());
    assertEquals("Batch", UserDbLoader.Default.getInstance().loadByUserName("p3-batch").getFamilyName());
  }

  @Test
  public void reEnrolUsers() throws Exception
  {
    Course course;
    try
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-BATCH-ENROL");
      // Clears earlier memberships so the count asserted below starts from this run alone.
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-BATCH-ENROL");
      course.setTitle("Batch enrolment");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    for (String name : new String[] { "p3-enrol-1", "p3-enrol-2" })
    {
      try
      {
        UserDbLoader.Default.getInstance().loadByUserName(name);
      }
      catch (KeyNotFoundException e)
      {
        User user = new User();
        user.setUserName(name);
        user.setGivenName("Enrol");
        user.setFamilyName("Me");
        UserDbPersister.Default.getInstance().persist(user);
      }
    }
    // The third row names a course that does not exist, so it is the one error in each run.
    String csv = "P3-BATCH-ENROL,p3-enrol-1,S\nP3-BATCH-ENROL,p3-enrol-2,S\nP3-NO-SUCH-COURSE,p3-enrol-1,S\n";
    // On the second run insert or update finds both memberships already there. Success is still 2
    // and the course keeps 2 memberships, not 4.
    for (int run = 0; run < 2; run++)
    {
      BatchController bc = new BatchController(new BatchOptions(BatchEnrollment.DATA_TYPE,
          BatchOptions.Operation.InsertOrUpdate, new BatchEnrollmentExtraInfo(false), false));
      bc.processBatch(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
      assertEquals(2, bc.getSuccessCount());
      assertEquals(1, bc.getErrors().size());
      assertEquals(2, CourseMembershipDbLoader.Default.getInstance().loadByCourseId(course.getId()).size());
    }
  }

  @Test
  public void headerNamesAfterCommaAndSpaceAreMapped() throws Exception
  {
    // The header has a space after the comma and so does the value. No errors, plus the title read
    // back without the leading space, show that " Title" was mapped to the Title field.
    String csv = "CourseId, Title\nP3-BATCH-SPACED, Spaced header\n";
    BatchController bc = new BatchController(new BatchOptions(BatchCourse.DATA_TYPE,
        BatchOptions.Operation.InsertOrUpdate, null, false));
    bc.processBatch(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
    assertEquals(0, bc.getErrors().size());
    assertEquals("Spaced header", CourseDbLoader.Default.getInstance().loadByCourseId("P3-BATCH-SPACED").getTitle());
  }
}
