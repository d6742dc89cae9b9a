package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P4-26: group assignments (course_content_group) through GroupAssignmentManagerFactory.
 * persistGroupAssignment saves the content through ContentDbPersister.persist, which ends in the
 * content system that does not run here; the assignment is written as a row of course_contents
 * (the insert that persister runs first), and the manager's assign, list and unassign beneath
 * persistGroupAssignment are called on it. The groups are written by GroupDAO's groups_cr with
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
    Id courseId = Id.generateId(Course.DATA_TYPE, 700000 + (int) (System.nanoTime() % 90000));
    Group red = group(courseId, "Red");
    Group blue = group(courseId, "Blue");
    Content assignment = new Content();
    assignment.setCourseId(courseId);
    assignment.setTitle("Essay");
    assignment.setIsGroupContent(true);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, assignment));

    GroupAssignmentManager mgr = GroupAssignmentManagerFactory.getInstance();
    assertEquals("Red", mgr.assignToGroup(assignment.getId(), red.getId()).getGroupName());
    List<GroupAssignment> assigned = mgr.getGroupAssignmentsByContent(assignment.getId());
    assertEquals(1, assigned.size());
    assertEquals(red.getId(), assigned.get(0).getGroupId());
    List<Group> unassigned = mgr.getUnassignedGroupsByCourseContent(assignment.getId(), courseId);
    assertEquals(1, unassigned.size());
    assertEquals(blue.getId(), unassigned.get(0).getId());

    // no attempt in progress: the record goes
    mgr.unassignGroup(assignment.getId(), red.getId());
    assertEquals(0, mgr.getGroupAssignmentsByContent(assignment.getId()).size());
    assertEquals(2, mgr.getUnassignedGroupsByCourseContent(assignment.getId(), courseId).size());
  }
}
