package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.persist.Id;

/**
 * Interface to implement to handle Group Lifecycle events
 * 
 * 
 */
public interface CourseGroupLifecycleHandler
{

  /**
   * Group update event. Receive notifications after a group is updated
   * 
   * @param group
   *          updated group
   */
  void handleGroupUpdated(Group group);

  /**
   * Group created by CX event. Receive notifications after a group is created CX (i.e completed
   * enrollment)
   * 
   * @param group
   *          updated group
   */
  void handleGroupCreatedByCX(Group group);

  /**
   * Group deletion event. Receive notifications after a group is deleted
   * 
   * @param courseId
   *          course id in which the group was
   * @param groupId
   *          group being deleted
   */
  void handleGroupDeleted(Id courseId, Id groupId);
}
