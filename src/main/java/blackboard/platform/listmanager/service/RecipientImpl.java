package blackboard.platform.listmanager.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.listmanager.Recipient;

/**
 * A member of a materialised recipient list: a user (with the course it came through, if any) or
 * only an e-mail address.
 */
public class RecipientImpl extends AbstractIdentifiable implements Recipient
{
  /**
   * Identifies recipient records to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType(RecipientImpl.class);

  private Id _parentListId;
  private Id _userId;
  /**
   * Null when the recipient was not found through a course.
   */
  private Id _courseId;
  private String _emailAddress;

  public Id getParentListId()
  {
    return _parentListId;
  }

  public void setParentListId(Id parentListId)
  {
    _parentListId = parentListId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public String getEmailAddress()
  {
    return _emailAddress;
  }

  public void setEmailAddress(String emailAddress)
  {
    _emailAddress = emailAddress;
  }
}
