package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.coursecontent.impl.AssignmentEventHandler;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Group assignments (course_content_group) through GroupAssignmentManagerFactory.
 * persistGroupAssignment saves the content (ContentDbPersister.persist, whose link registration
 * finds no content system installed), its grade column, and assigns it to the groups given; the
 * manager then lists and unassigns. The groups are written by GroupDAO's groups_cr with
 * their discussion board, as CourseGroupManagerImpl does (the group persister also makes each
 * group's module page, which needs portal modules).
 */
public class GroupAssignmentManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * The persist gives the group its id, which the manager's lists are compared against.
   */
  private static Group group(Id courseId, String title) throws Exception
  {
    Group group = new Group();
    group.setCourseId(courseId);
    group.setTitle(title);
    group.setIsAvailable(true);
    GroupDAO.get().persist(group, true);
    return group;
  }

  @Test
  public void assignmentIsAssignedToOneGroupAndUnassigned() throws Exception
  {
    // A different base from the other course tests, so these courses do not mix with their rows.
    Id courseId = Id.generateId(Course.DATA_TYPE, 700000 + (int) (System.nanoTime() % 90000));
    Group red = group(courseId, "Red");
    Group blue = group(courseId, "Blue");
    // Not saved here. persistGroupAssignment saves it, so getId is only usable after that call.
    Content assignment = new Content();
    assignment.setCourseId(courseId);
    assignment.setTitle("Essay");
    OutcomeDefinition column = new OutcomeDefinition();
    column.setCourseId(courseId);
    column.setTitle("Essay");

    GroupAssignmentManager mgr = GroupAssignmentManagerFactory.getInstance();
    // Only Red is in the first group list. The second list is empty.
    mgr.persistGroupAssignment(assignment, column, Collections.singletonList(red.getId()), Collections.<Id>emptyList(),
                               AssignmentEventHandler.Operation.ADD);
    List<GroupAssignment> assigned = mgr.getGroupAssignmentsByContent(assignment.getId());
    assertEquals(1, assigned.size());
    assertEquals(red.getId(), assigned.get(0).getGroupId());
    // Groups of the course without this assignment: Blue alone, since Red was assigned.
    List<Group> unassigned = mgr.getUnassignedGroupsByCourseContent(assignment.getId(), courseId);
    assertEquals(1, unassigned.size());
    assertEquals(blue.getId(), unassigned.get(0).getId());

    // no attempt in progress: the record goes
    mgr.unassignGroup(assignment.getId(), red.getId());
    assertEquals(0, mgr.getGroupAssignmentsByContent(assignment.getId()).size());
    // With the record gone, both of the course's groups count as unassigned again.
    assertEquals(2, mgr.getUnassignedGroupsByCourseContent(assignment.getId(), courseId).size());
  }

  @Test
  public void submissionWithoutMembershipIsRefused() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 700000 + (int) (System.nanoTime() % 90000));
    // A fresh course per run, so no membership row can exist for it.
    Group red = group(courseId, "Red");
    // a user with no membership in the course
    assertFalse(GroupAssignmentManagerFactory.getInstance().isAllowedSubmission(red.getId(),
        Id.generateId(Content.DATA_TYPE, 1), null, true));
  }
}
