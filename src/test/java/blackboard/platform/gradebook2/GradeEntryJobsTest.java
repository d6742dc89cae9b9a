package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grades from the program's start: a grade entered in a user-made column becomes the student's
 * attempt, found again by the column's attempt ids and read back through the grade view; the
 * change is in the course's grade history until the history is cleared.
 */
public class GradeEntryJobsTest
{
  private static int _run = (int) (System.currentTimeMillis() / 1000 % 800000);

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static Id student(int n) throws Exception
  {
    // The course and the student both take 2000000 + 2 × run + n. With n at 0 or 1, each test gets
    // its own course and student.
    return Id.generateId(CourseMembership.DATA_TYPE, 2000000 + 2 * _run + n);
  }

  /** A user-made column of a new course with a grade of 17 entered for one student. */
  private static GradableItem gradedColumn(int n) throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 2000000 + 2 * _run + n);
    Id courseUserId = student(n);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem item = new GradableItem();
    item.setCourseId(courseId);
    item.setTitle("Quiz");
    item.setPoints(20.0);
    item.setUserCreatedColumn(true);
    manager.persistGradebookItem(item);
    // The grade is given both as the number 17.0 and as the text "17", and the history shows the
    // text.
    manager.updateGrade(17.0, "17", courseUserId, item.getId());
    return item;
  }

  @Test
  public void enteredGradeBecomesAttemptOfTheColumn() throws Exception
  {
    GradableItem item = gradedColumn(0);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // One entered grade gives the column exactly one attempt.
    List<Id> attempts = manager.getAttemptIds(item.getId(), "ALLATTEMPTS", null, null);
    assertEquals(1, attempts.size());
    GradeWithAttemptScore grade = manager.getGrade(item.getId(), student(0));
    assertEquals(attempts.get(0), grade.getAttemptId());
    assertEquals(17.0, grade.getAttemptScore(), 0.0);
  }

  @Test
  public void gradeChangeIsInCourseHistoryUntilCleared() throws Exception
  {
    Calendar since = Calendar.getInstance();
    // The window starts five minutes back, so the grade entered just after it falls within it.
    since.add(Calendar.MINUTE, -5);
    GradableItem item = gradedColumn(1);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    List<GradeHistoryEntry> history = manager.getCourseGradeHistory(item.getCourseId(), since);
    assertEquals(1, history.size());
    assertEquals("Quiz", history.get(0).getItemTitle());
    assertEquals("17", history.get(0).getScore());
    // The new course has only this one change in its history.
    assertEquals(1, manager.getNumCourseGradeHistory(item.getCourseId()));
    manager.clearHistory(item.getCourseId());
    assertEquals(0, manager.getNumCourseGradeHistory(item.getCourseId()));
  }
}
