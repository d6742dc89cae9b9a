package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.data.course.GroupUpdate;
import blackboard.data.course.GroupsMismatchException;
import blackboard.data.course.RandomEnrollmentOption;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Provides CRUD access for course groups.
 * <p/>
 * Groups may be simple or belong to a set of groups.
 * 
 * 
 */
public interface CourseGroupManager
{
  /**
   * The maximum number of groups to create in a set
   */
  public static final int MAX_GROUPS_IN_SET = 99;

  /**
   * Update a simple team group
   * 
   * @param group the group to persist
   */
  @Transaction
  public void persistGroup(Group group);

  /**
   * Associate a simple team group to a set.
   * 
   * @param groupId the group to add to a set
   */
  @Transaction
  public void addGroupToSet(Id groupId);

  /**
   * Update a simple team group and enroll users in it
   * 
   * @param group the group to persist
   * @param userIds the users to enroll
   */
  @Transaction
  public void persistGroupAndEnroll(Group group, Set<Id> userIds);

  /**
   * Create a set of similar groups in a given course.
   * 
   * <p>
   * Use this method for mass-creating similarly-configured groups where all groups are identical.
   * 
   * @param group
   *          group with common properties to copy to numberOfGroups new groups
   * @param numberOfGroups
   *          number of groups to create
   * @return Collection of groups persisted
   */
  @Transaction
  public Collection<Group> createGroupSet(Group group, int numberOfGroups);

  /**
   * Create a set of groups in a given course with an automatically assigned membership.
   * 
   * @param group
   *          group with common properties to copy to numberOfGroups new groups
   * @param randomEnrollOption
   *          random enrollment option to apply
   * @return Collection of groups persisted
   */
  @Transaction
  public Collection<Group> createGroupSetWithRandomEnrollment(Group group,
      RandomEnrollmentOption randomEnrollOption);

  /**
   * Delete a group and associated data in a given course.
   * 
   * @param groupId
   *          identifier for the group to be removed
   */
  @Transaction
  public void deleteGroup(Id groupId);

  /**
   * Delete a group set and all associated data in a given course
   * 
   * @param cgsetId
   *          identifier of the group set to be removed
   */
  @Transaction
  public void deleteGroupSet(Id cgsetId);

  /**
   * Update a group set including all its groups.
   * 
   * @param groupSetId
   *          the group set id
   * @param groupIds
   *          list of group ids in the group set
   * @param groupUpdates
   *          list of updates to groups
   * @return whether new tools should be created for the group set
   * @throws GroupsMismatchException
   */
  @Transaction
  public boolean updateGroupSet(Id groupSetId, Collection<Id> groupIds,
      Collection<GroupUpdate> groupUpdates) throws GroupsMismatchException;

  /**
   * Gets the available group set list for the specified course and user.<br>
   * Groups in this list are the group sets the user has permission to view and edit.
   * 
   * @param courseId
   *          course to query for
   * @param userId
   *          user for which to query group sets, can be null
   * @return list of allowed Groups
   */
  public List<Group> getAvailableGroupSetList(Id courseId, Id userId);

  /**
   * Persist all changes in a group, including availability
   * 
   * @param group the group to persist
   */
  public void persistGroupAvailabilityAttributes(Group group);

  /**
   * Update the "course allow student to create group" attribute for a particular course.
   * 
   * @param courseId
   *          course Id
   * @param allowStudentCreateGroup
   *          whether to allow students to create groups in this course
   */
  public void setCourseAllowStudentCreateGroup(Id courseId, boolean allowStudentCreateGroup);

  /**
   * Update the "course allow student to modify group" attribute for a particular course.
   * 
   * @param courseId
   *          course Id
   * @param allowStudentModifyGroup
   *          whether to allow students to modify groups in this course
   */
  public void setCourseAllowStudentModifyGroup(Id courseId, boolean allowStudentModifyGroup);
  
  /**
   * Accessor method for "course allow student to create group" attribute
   * for a particular course.
   * 
   * @param courseId
   * @return boolean
   */
  public boolean getCourseAllowStudentCreateGroup(Id courseId);
  
  /**
   * Accessor method for "course allow student to modify group" attribute
   * for a particular course.
   * 
   * @param courseId
   * @return boolean
   */
  public boolean getCourseAllowStudentModifyGroup(Id courseId);
  
  /**
   * Returns a list of available Group Tools.
   * 
   * @param courseId
   * @return List<String> toolHandles
   */
  public List<String> getGroupToolsAvailable(Id courseId);
  
  /**
   * Sends out group creation notifications for a group created by CX.
   * @param group is the newly created group object
   */
  public void sendGroupCreatedByCXNotifications(Group group);

}
