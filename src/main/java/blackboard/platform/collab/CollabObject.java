package blackboard.platform.collab;

import blackboard.persist.Id;

/**
 * Identifies the collaboration collection object.
 * 
 */
public class CollabObject
{
  /**
   * The link ref id selects the gradable item; when it is empty, getGradableItem returns null.
   */
  private Id courseId;
  private Id groupId;
  private String linkRefId;

  public CollabObject(Id courseId, Id groupId, String linkRefId)
  {
    this.courseId = courseId;
    this.groupId = groupId;
    this.linkRefId = linkRefId;
  }

  public Id getCourseId()
  {
    return courseId;
  }

  public Id getGroupId()
  {
    return groupId;
  }

  public String getLinkRefId()
  {
    return linkRefId;
  }

  /**
   * @return true if access to this collaboration collection is through a group; false otherwise.
   */
  public boolean isGroup()
  {
    // A non-null group id is the single test for whether the collection is accessed through a
    // group; the grade code relies on it.
    return null != getGroupId();
  }
}
