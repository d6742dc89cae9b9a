/*
 * A mutable holder for a group update: the group id, a new name and the set of course membership
 * ids that should belong to the group. Members are added one at a time or replaced as a whole set.
 */
package blackboard.data.course;

import blackboard.persist.Id;

import java.util.HashSet;
import java.util.Set;

public class GroupUpdate
{
  private Id groupId;
  private String groupName;
  /**
   * Because this is a HashSet, adding the same membership id twice keeps one entry.
   */
  private Set<Id> groupCourseMemberIds = new HashSet();

  public Id getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(Id groupId) {
    this.groupId = groupId;
  }

  public String getGroupName() {
    return this.groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public Set<Id> getGroupCourseMemberIds() {
    return this.groupCourseMemberIds;
  }

  /**
   * Replaces the set reference without copying it, so later calls to addGroupMember write into the
   * caller's set, and passing null makes those calls fail.
   */
  public void setGroupCourseMemberIds(Set<Id> groupCourseMemberIds) {
    this.groupCourseMemberIds = groupCourseMemberIds;
  }

  public void addGroupMember(Id courseMemberId) {
    this.groupCourseMemberIds.add(courseMemberId);
  }
}
