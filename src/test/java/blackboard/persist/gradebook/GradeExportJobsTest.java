package blackboard.persist.gradebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.data.gradebook.Score;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.gradebook.impl.bb5.ReportUtility;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The old gradebook's B2 API (a lineitem in the Final Exam category, two students' scores) stored
 * and loaded, then the grade export of the Final Exam period for the course, through the loader and
 * through the README's command, which ends when its work is done (also when the course is unknown).
 */
public class GradeExportJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void finalExamGradeIsExported() throws Exception
  {
    // One millisecond stamp makes the course id, batch uids and user names new on each run against
    // the same database.
    long run = System.currentTimeMillis();
    Course course = new Course();
    course.setCourseId("P6-GB-" + run);
    course.setBatchUid("P6-GB-" + run);
    course.setTitle("grade export");
    CourseDbPersister.Default.getInstance().persist(course);
    User user = new User();
    user.setUserName("p6-gb-" + run);
    user.setBatchUid("p6-gb-" + run);
    user.setGivenName("Graded");
    user.setFamilyName("Student");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = student(course, user);

    Lineitem lineitem = new Lineitem();
    lineitem.setCourseId(course.getId());
    lineitem.setName("Final");
    // The line item's type is the FINAL period's field name, which the export writes out as "Final
    // Exam".
    lineitem.setType(ReportingPeriod.FINAL.toFieldName());
    lineitem.setPointsPossible(100f);
    LineitemDbPersister.Default.getInstance().persist(lineitem);
    assertEquals("Final", LineitemDbLoader.Default.getInstance().loadById(lineitem.getId()).getName());

    Score score = new Score();
    score.setLineitemId(lineitem.getId());
    score.setCourseMembershipId(cm.getId());
    score.setGrade("87");
    ScoreDbPersister.Default.getInstance().persist(score);
    assertEquals("87", ScoreDbLoader.Default.getInstance().loadByCourseMembershipIdAndLineitemId(cm.getId(), lineitem.getId()).getGrade());

    ByteArrayOutputStream csv = new ByteArrayOutputStream();
    GradeRecordDbLoader.Default.getInstance().loadByCourse(ReportingPeriod.FINAL, course, csv);
    // This is an exact match while the course has one scored student: course id, user name, an
    // empty field, period, grade and a newline.
    assertEquals("\"P6-GB-" + run + "\",\"p6-gb-" + run + "\",,\"Final Exam\",\"87\"\n", csv.toString("UTF-8"));

    // The second student is added after the exact check so that check stays one line. The
    // command's file is then searched with contains, as row order is not checked.
    User second = new User();
    second.setUserName("p6-gb2-" + run);
    second.setBatchUid("p6-gb2-" + run);
    UserDbPersister.Default.getInstance().persist(second);
    Score secondScore = new Score();
    secondScore.setLineitemId(lineitem.getId());
    secondScore.setCourseMembershipId(student(course, second).getId());
    secondScore.setGrade("91");
    ScoreDbPersister.Default.getInstance().persist(secondScore);
    File out = File.createTempFile("grades", ".csv");
    out.deleteOnExit();
    assertTrue(command(out, "P6-GB-" + run).contains("Successful completion"));
    String lines = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    assertTrue(lines, lines.contains("\"p6-gb-" + run + "\",,\"Final Exam\",\"87\"\n"));
    assertTrue(lines, lines.contains("\"p6-gb2-" + run + "\",,\"Final Exam\",\"91\"\n"));
    // An unknown course id must still end the command, with its failure message instead of the
    // success one.
    assertTrue(command(out, "P6-GB-NONE-" + run).contains("Failure occurred"));
  }

  private static CourseMembership student(Course course, User user) throws Exception
  {
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return cm;
  }

  /** Runs the README's grade export command in its own JVM; returns its output once it has ended. */
  private static String command(File out, String courseId) throws Exception
  {
    File output = File.createTempFile("grades", ".out");
    output.deleteOnExit();
    // A new JVM runs with this one's java and class path. Its arguments are the service config,
    // the output file, the period name, CRSID and the course id.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), ReportUtility.class.getName(), PlatformTestSupport.SERVICE_CONFIG,
        out.getPath(), "Final Exam", "CRSID", courseId).redirectErrorStream(true).redirectOutput(output).start();
    // Waits up to 60 seconds. The process is killed whether or not it ended, so a hung command
    // never outlives the test; only then is the result asserted.
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    p.destroyForcibly();
    assertTrue("the command did not end", ended);
    return new String(Files.readAllBytes(output.toPath()), "UTF-8");
  }
}
