/*
 * Saves one enrolment request through the manager from EnrollRequestManagerFactory, loads it back
 * by its course and user pair and by its own key, then deletes it by the pair. The keys are fixed
 * rather than made per run, so the test begins with a delete.
 */
package blackboard.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.data.course.Course;
import blackboard.data.course.EnrollRequest;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An enrolment request saved, found by course and user and by id, and withdrawn.
 */
public class EnrollRequestManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void requestSavedFoundWithdrawn() throws Exception
  {
    // The test persists no course or user for these keys; the request rows only carry them.
    Id courseId = Id.generateId(Course.DATA_TYPE, 930001);
    Id userId = Id.generateId(User.DATA_TYPE, 930002);
    EnrollRequestManager manager = EnrollRequestManagerFactory.getInstance();
    // Clears any request left for this same pair by an earlier run, so the loads below find only
    // the one saved here.
    manager.delete(courseId, userId);

    EnrollRequest request = new EnrollRequest();
    request.setCourseId(courseId);
    request.setUserId(userId);
    manager.save(request);

    assertEquals(request.getId(), manager.loadByCourseIdUserId(courseId, userId).getId());
    assertEquals(userId, manager.loadById(request.getId()).getUserId());

    manager.delete(courseId, userId);
    // After the delete, a load by the pair returns null rather than throwing.
    assertNull(manager.loadByCourseIdUserId(courseId, userId));
  }
}
