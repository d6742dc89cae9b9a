/*
 * Builds a real course, a student enrolled in it and a two-group set through the persisters, then
 * drives the gradebook manager's attendance calls on one column and checks the student's grade
 * detail after each call. The steps depend on their order: no grade row may exist before the first
 * attendance call, and the later exclusion depends on the sync naming the group the student is not
 * in.
 */
package blackboard.platform.gradebook2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.course.CourseGroupManagerFactory;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Attendance of a limited-attendance column from the program's start: a group's members become
 * attendees (an ungraded grade row), an ungraded member outside the group that the column is synced
 * with is excluded, and made an attendee again; the grade detail is read through the manager.
 */
public class GradeAttendanceJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void attendeesFollowTheGroup() throws Exception
  {
    // The nanoTime suffix keeps the course id and user name unique across runs, since this test
    // deletes nothing it stores.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P6-GA-" + run);
    course.setTitle("Attended course");
    CourseDbPersister.Default.getInstance().persist(course);
    User student = new User();
    student.setUserName("p6-ga-" + run);
    student.setGivenName("Present");
    student.setFamilyName("Student");
    UserDbPersister.Default.getInstance().persist(student);
    CourseMembership member = new CourseMembership();
    member.setCourseId(course.getId());
    member.setUserId(student.getId());
    member.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(member);
    // The set is asked for two groups, so loadGroupSetList is expected to return at least two; the
    // first is used as the lab and the second is left empty.
    Group set = new Group();
    set.setCourseId(course.getId());
    set.setTitle("Lab");
    set.setGroupSet(true);
    CourseGroupManagerFactory.getInstance().createGroupSet(set, 2);
    List<Group> groups = GroupDAO.get().loadGroupSetList(set.getId());
    Group lab = groups.get(0);
    Group empty = groups.get(1);
    // Only the student's membership goes into the lab, so the second group keeps no members for
    // the later sync.
    GroupMembershipDAO.get().setGroupMembers(lab.getId(), Collections.singleton(member.getId()));

    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // A 10-point column in a category named Trips; before any attendance call there is no grade
    // row for the member, so the detail is null.
    GradableItem item = manager.createGradableItem("Field trip", course.getId(), 10.0, null, null, "Trips", null, true);
    assertNull(manager.getGradeDetail(item.getId(), member.getId()));

    // Adding the lab's members gives the student a row that holds no score and is not excluded.
    manager.addAllAsAttendee(item.getId(), lab.getId());
    GradeDetail grade = manager.getGradeDetail(item.getId(), member.getId());
    assertTrue(grade.isNullGrade());
    assertFalse(grade.isExcluded());

    // Syncing with the empty group keeps the student's row but marks it excluded, since the
    // student is not in that group.
    manager.syncAttendanceWithGroup(item.getId(), empty.getId());
    assertTrue(manager.getGradeDetail(item.getId(), member.getId()).isExcluded());

    // Adding the lab's members again clears the exclusion on the same row.
    manager.addAllAsAttendee(item.getId(), lab.getId());
    assertFalse(manager.getGradeDetail(item.getId(), member.getId()).isExcluded());
  }
}
