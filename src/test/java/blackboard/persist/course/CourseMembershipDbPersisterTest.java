package blackboard.persist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.roster.RosterManagerFactory;
import blackboard.platform.roster.dao.RosterUser;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A course saved and found by its course id (course_main_cr) and by a course search, a user
 * enrolled in it with a role (course_users_cr) and found by course and user and on the course
 * roster (roster.load.all), then the course's memberships and the course deleted.
 */
public class CourseMembershipDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void enrolUserInCourse() throws Exception
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    try
    {
      Course old = courseLoader.loadByCourseId("P3-COURSE");
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(old.getId());
      CourseDbPersister.Default.getInstance().deleteById(old.getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName("p3-member");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p3-member");
      user.setGivenName("Grace");
      user.setFamilyName("Member");
      UserDbPersister.Default.getInstance().persist(user);
    }

    Course course = new Course();
    course.setCourseId("P3-COURSE");
    course.setTitle("Membership test course");
    CourseDbPersister.Default.getInstance().persist(course);
    assertEquals(course.getId(), courseLoader.loadByCourseId("P3-COURSE").getId());
    CourseSearch search = new CourseSearch();
    search.addParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.CourseId, "p3-course", SearchOperator.Equals));
    List<Course> found = courseLoader.loadByCourseSearch(search);
    assertEquals(1, found.size());
    assertEquals(course.getId(), found.get(0).getId());
    CourseSearch withIntegrated = new CourseSearch();
    withIntegrated.addIntegratedCourseParameter(true);
    withIntegrated.addParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.CourseId, "p3-course", SearchOperator.Equals));
    assertEquals(1, courseLoader.loadByCourseSearch(withIntegrated).size());

    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.INSTRUCTOR);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    CourseMembership loaded = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(),
                                                                                                    user.getId());
    assertEquals(CourseMembership.Role.INSTRUCTOR, loaded.getRole());
    assertTrue(loaded.getIsAvailable());

    List<RosterUser> roster = RosterManagerFactory.getInstance().loadCourseRoster(course.getId().toExternalString(), null);
    assertEquals(1, roster.size());
    assertEquals("p3-member", roster.get(0).getUserId());
    assertEquals(CourseMembership.Role.INSTRUCTOR.getIdentifier(), roster.get(0).getUserRole());

    CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
    assertTrue(CourseMembershipDbLoader.Default.getInstance().loadByCourseId(course.getId()).isEmpty());
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }
}
