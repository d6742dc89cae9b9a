/*
 * Resets course P3-ENROL by deleting any earlier copy with its memberships. It recreates the
 * course with two users, each found or created by user name, and enrols them through the enrolment
 * manager. One enrolment names the role by its string identifier and the other by the Role
 * constant. The lookup by INSTRUCTOR returns only the teacher, which ties the identifier p to that
 * role. After the enrolments are dropped the course is deleted again, so only the two user
 * accounts persist between runs.
 */
package blackboard.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

/**
 * The enrolment manager enrols users in a course, one by role identifier ("p", any case), one by role, finds
 * the user ids by role and of the whole course, and drops the course's enrolments (no members: null).
 */
public class CourseEnrollmentManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void enrolFindAndDrop() throws Exception
  {
    try
    {
      Course old = CourseDbLoader.Default.getInstance().loadByCourseId("P3-ENROL");
      // Memberships are removed before the course itself, leaving no membership of an earlier run
      // behind.
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(old.getId());
      CourseDbPersister.Default.getInstance().deleteById(old.getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    Course course = new Course();
    course.setCourseId("P3-ENROL");
    course.setTitle("Enrolment manager course");
    CourseDbPersister.Default.getInstance().persist(course);
    Id teacher = user("p3-enrol-teacher");
    Id learner = user("p3-enrol-learner");

    CourseEnrollmentManager manager = CourseEnrollmentManagerFactory.getInstance();
    // The role is given as the string p here; the INSTRUCTOR lookup below must return this user
    // alone.
    manager.addCourseEnrollment(course.getId(), teacher, true, "p");
    manager.addCourseEnrollment(course.getId(), learner, true, CourseMembership.Role.STUDENT);

    assertEquals(Collections.singleton(teacher), manager.loadUserIdsByCourseIdAndRole(course.getId(), CourseMembership.Role.INSTRUCTOR));
    Set<Id> all = manager.loadAllUserIdsByCourseId(course.getId());
    // Two ids are expected, one per enrolment: the teacher and the learner.
    assertEquals(2, all.size());

    manager.deleteByCourseId(course.getId());
    assertNull(manager.loadAllUserIdsByCourseId(course.getId()));
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }

  /**
   * Returns the id of the user with this name, creating the user on first use, so repeated runs
   * reuse the same accounts.
   */
  private static Id user(String userName) throws Exception
  {
    try
    {
      return UserDbLoader.Default.getInstance().loadByUserName(userName).getId();
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(userName);
      user.setGivenName("Enrol");
      user.setFamilyName("Test");
      UserDbPersister.Default.getInstance().persist(user);
      return user.getId();
    }
  }
}
