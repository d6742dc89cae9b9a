package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * A single recipient of a recipient list.
 */
public interface Recipient
{
  /**
   * One recipient, holding a user id, a course id and an email address.
   */
  public Id getId();

  public Id getUserId();

  public Id getCourseId();

  public String getEmailAddress();

  public Id getParentListId();


}
