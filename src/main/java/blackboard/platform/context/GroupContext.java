package blackboard.platform.context;

import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;

/**
 * Mirrors CourseContext for a group: an id, the group, and an optional membership for the current
 * user.
 */
public interface GroupContext
{
  /**
   * Identifies the group context.
   */
  public Id getGroupId();

  /**
   * The group associated with the group context
   */
  public Group getGroup();

  /**
   * Returns the (optional) group membership for the current user.
   */
  public GroupMembership getGroupMembership();
}
