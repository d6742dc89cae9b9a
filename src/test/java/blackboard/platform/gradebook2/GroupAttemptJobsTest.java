/*
 * Makes a column through the gradebook manager, then uses GroupAttemptManager to create, read,
 * grade and read back one attempt for a generated group id; no group row is stored.
 */
package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Group attempts from the program's start: a group's attempt on a grade column is made, graded
 * without being submitted, and found again by column.
 */
public class GroupAttemptJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void groupAttemptMadeAndGraded() throws Exception
  {
    int run = (int) (System.currentTimeMillis() / 1000 % 800000);
    // The course and group use the same number, but their ids have different data types.
    Id courseId = Id.generateId(Course.DATA_TYPE, 7000000 + run);
    Id groupId = Id.generateId(Group.DATA_TYPE, 7000000 + run);
    GradableItem item = GradebookManagerFactory.getInstanceWithoutSecurityCheck()
        .createGradableItem("Project", courseId, 10.0, null, null, "Projects", null, false);
    GroupAttemptManager manager = GroupAttemptManagerFactory.getInstance();

    GroupAttempt attempt = manager.createGroupAttempt(groupId, item.getId());
    // A newly created group attempt reads back as NOT_ATTEMPTED.
    assertEquals(AttemptStatus.NOT_ATTEMPTED, manager.getGroupAttempt(attempt.getId()).getStatus());
    manager.gradeGroupAttempt(attempt.getId(), 8f, "notes", "Well done", false);

    // The reloaded attempt must still point to the column and carry the score of 8 and the
    // feedback to the user.
    GroupAttempt graded = manager.getGroupAttempt(attempt.getId());
    assertEquals(item.getId(), graded.getGradableItemId());
    assertEquals(8.0, graded.getScore(), 0.0);
    assertEquals("Well done", graded.getFeedbackToUser());
  }
}
