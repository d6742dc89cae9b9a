package blackboard.persist.gradebook;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.data.gradebook.Score;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The old gradebook's B2 API (a lineitem in the Final Exam category, a student's score) stored
 * and loaded, then the grade export of the Final Exam period for the course.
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
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    Lineitem lineitem = new Lineitem();
    lineitem.setCourseId(course.getId());
    lineitem.setName("Final");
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
    assertEquals("\"P6-GB-" + run + "\",\"p6-gb-" + run + "\",,\"Final Exam\",\"87\"\n", csv.toString("UTF-8"));
  }
}
