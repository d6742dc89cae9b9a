/*
 * Declares the group assignment operations: checking a member's right to take part in or submit
 * for a group's assignment, persisting an assignment with the groups to assign and unassign,
 * assigning and unassigning groups singly or in lists, listing assignments by content or
 * membership, finding unassigned groups and removing a group's or content's links.
 */
package blackboard.platform.coursecontent;

import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import java.util.List;

public interface GroupAssignmentManager
{
  boolean validateGroupMembership(Id groupId, Id contentId, CourseMembership cm) throws Exception;

  boolean isAllowedSubmission(Id groupId, Id contentId, CourseMembership cm, boolean submitAssignment) throws Exception;

  /**
   * Both group lists have the same type, so passing them in the wrong order still compiles.
   */
  void persistGroupAssignment(Content content, OutcomeDefinition outcomeDefinition, List<Id> assignGroupIds, List<Id> unAssignGroupIds, AssignmentEventHandler.Operation operation) throws PersistenceException, ValidationException;

  void assignToGroups(Id contentId, List<Id> groupIds);

  /**
   * Unlike assignToGroups, returns the GroupAssignment it makes.
   */
  GroupAssignment assignToGroup(Id contentId, Id groupId);

  void unassignGroups(Id contentId, List<Id> groupIds);

  void unassignGroup(Id contentId, Id groupId);

  /**
   * Takes the GroupAssignment's own id, not a group id; both overloads take Id, so only the
   * argument count chooses between them.
   */
  void unassignGroup(Id groupAssignmentId);

  List<GroupAssignment> getGroupAssignmentsByContent(Id contentId);

  List<GroupAssignment> getByCourseMembership(Id contentId, Id courseMemId);

  List<Group> getUnassignedGroupsByCourseContent(Id contentId, Id courseId);

  void unassignGroupFromAllContent(Id courseGroupId);

  void removeGroupAssignmentsAndGroupAttempts(Id contentId);

  List<Content> getLiteContentByGroupAndUser(Id groupId, Id userId);

}
