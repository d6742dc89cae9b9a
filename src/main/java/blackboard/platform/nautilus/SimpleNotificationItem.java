package blackboard.platform.nautilus;

import blackboard.data.content.Content;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.util.StringUtil;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * Represents the basic form of information that a sourcetype will provide to clients
 * wishing to interact with the Nautilus system.
 * 
 */
public class SimpleNotificationItem 
{
  
  /**
   * Only contentId and outcomeDefinitionId are checked by their setters; every other field accepts
   * any value, null included.
   */
  private Calendar _dueDate;
  private Calendar _startDate;
  private Calendar _endDate;
  private Id _ownId;
  private String _title;
  private Id _contentId;
  private Id _outcomeDefinitionId;
  private Id _attemptId;
  private String _outcomeDefinitionCategory;
  private boolean _isGroupContent;
  private Id _courseId;
  private Id _groupAttemptId;
  private Id _courseMembershipId;
  
  /**
   * Constructs an instance of SimpleNotificationItem
   */
  public SimpleNotificationItem()
  {
  }
  
  /**
   * Gets the due date of the item.
   * 
   * @return the due date or null if none
   */
  public Calendar getDueDate()
  {
    return this._dueDate;
  }
  
  /**
   * Set the due date
   * 
   * @param dueDate the new due date (or null)
   */
  public void setDueDate(Calendar dueDate)
  {
    this._dueDate = dueDate;
  }
  
  /** 
   * Gets the end date of the item
   * 
   * @return the end date or null if none
   */
  public Calendar getEndDate()
  {
    return this._endDate;
  }
  
  /**
   * Sets the end date
   * 
   * @param endDate the new date
   */
  public void setEndDate(Calendar endDate)
  {
    this._endDate = endDate;
  }

  /**
   * Gets the start date
   * @return the start date
   */
  public Calendar getStartDate()
  {
    return this._startDate;
  }
  
  /**
   * Sets the start date
   * @param startDate
   */
  public void setStartDate(Calendar startDate)
  {
    this._startDate = startDate;
  }
  
  /**
   * Gets the (localized) title of the item
   * @return the title
   */
  public String getTitle()
  {
    return this._title;
  }
  
  /**
   * Sets the title of the item
   * @param title the new title
   */
  public void setTitle(String title)
  {
    this._title = title;
  }

  /**
   * Get the ownId for the item
   * 
   * @return the ownId
   */
  public Id getOwnId()
  {
    return this._ownId;
  }
  
  /**
   * Sets the ownId for the item
   * @param ownId the new ownId
   */
  public void setOwnId(Id ownId)
  {
    this._ownId = ownId;
  }
  
  /**
   * Determines if the other item is the same as the current one
   * @param otherItem
   * @return true if the SimpleNotificationItems are identical
   */
  public boolean equals(SimpleNotificationItem otherItem)
  {
    // This overloads equals rather than overriding equals(Object), so hash-based collections do
    // not use it. It throws NullPointerException on a null argument, and it skips attemptId,
    // groupAttemptId and courseMembershipId.
    boolean isEqual = ObjectUtils.equals(this._dueDate,otherItem._dueDate) &&
    ObjectUtils.equals(this._startDate, otherItem._startDate) &&
    ObjectUtils.equals(this._endDate, otherItem._endDate) &&
    ObjectUtils.equals(this._ownId, otherItem._ownId) &&
    ObjectUtils.equals(this._contentId, otherItem._contentId) &&
    ObjectUtils.equals(this._courseId, otherItem._courseId) &&
    ObjectUtils.equals(this._outcomeDefinitionId, otherItem._outcomeDefinitionId) &&
    StringUtil.isEqual(this._title,otherItem._title) &&
    StringUtil.isEqual(this._outcomeDefinitionCategory, otherItem._outcomeDefinitionCategory) &&
    this._isGroupContent == otherItem._isGroupContent;
    return isEqual;
  }
  
  /**
   * Gets the contentId
   * 
   * @return the contentId.
   */
  public Id getContentId()
  {
    return _contentId;
  }
  
  /**
   * Sets the contentId
   * 
   * @param contentId the new contentId
   * 
   * @throws IllegalArgumentException if the contentId is null, not set, or is not a content id
   */
  public void setContentId(Id contentId)
  {
    // Only a set Id whose data type is Content is accepted; anything else, null included, throws
    // and leaves the old value in place.
    if ((contentId != null) && (contentId.getIsSet())
        && (contentId.getDataType().equals(Content.DATA_TYPE)))
    {
      this._contentId = contentId;
    }
    else
    {
      throw new IllegalArgumentException("Failed to set Content id for SimpleNotificationItem due to invalid data type.");
    }
  }

  /**
   * Denotes whether an item is associated with a group assessment
   * 
   * @return whether this is associated with group assessment
   */
  public boolean getIsGroupContent()
  {
    return this._isGroupContent;
  }

  /**
   * Sets if it is associated with a group assessment
   * 
   * @param isGroupContent
   */
  public void setIsGroupContent(boolean isGroupContent)
  {
    this._isGroupContent = isGroupContent;
  }
  
  /**
   * Gets the Id of the outcomeDefinition associated with this Notification information
   * @return the outcome definition id
   */
  public Id getOutcomeDefinitionId()
  {
    return this._outcomeDefinitionId;
  }
  
  /**
   * Sets the id of the outcomeDefinition associated with the notification information
   * @param definitionId
   * 
   * @throws IllegalArgumentException if the id is null, not set, or is not an outcome definition id
   */
  public void setOutcomeDefinitionId(Id definitionId)
  {
    // Only a set Id of the OutcomeDefinition data type is accepted; anything else throws, so null
    // cannot be used to clear this field.
    if ((definitionId!= null) && (definitionId.getIsSet())
        && (definitionId.getDataType().equals(OutcomeDefinition.DATA_TYPE)))
    {
      this._outcomeDefinitionId = definitionId;
    }  
    else
    {
      throw new IllegalArgumentException("Failed to set Outcome Definition id for SimpleNotificationItem due to invalid data type.");
    }
  }
  
  /**
   * Gets the category of the outcomeDefinition associated with this notification info
   * @return the outcome definition category
   */
  public String getOutcomeDefinitionCategory()
  {
    return this._outcomeDefinitionCategory;
  }
  
  /**
   * Sets the category of the outcomeDefinition associated with this notification info
   * @param outcomeDefinitionCategory
   */
  public void setOutcomeDefinitionCategory(String outcomeDefinitionCategory)
  {
    this._outcomeDefinitionCategory =outcomeDefinitionCategory;
  }
  
  /**
   * Gets the courseId of the course where the user took this assessment
   * @return the course id
   */
  public Id getCourseId()
  {
    return this._courseId;
  }
  
  /**
   * Sets the courseId of the course where the user took this assessment
   * @param courseId
   */
  public void setCourseId(Id courseId)
  {
    this._courseId = courseId;
  }

  /**
   * Gets the attemptId for this user
   * @return the attempt id
   */
  public Id getAttemptId()
  {
    return this._attemptId;
  }
  
  /**
   * Sets the attemptId for this user
   * @param attemptId
   */
  public void setAttemptId(Id attemptId)
  {
    this._attemptId = attemptId;
  }
  
  /**
   * Gets the group attemptId for this group
   * @return the group attempt id
   */
  public Id getGroupAttemptId()
  {
    return this._groupAttemptId;
  }
  
  /**
   * Sets the group attemptId for this user
   * @param attemptId
   */
  public void setGroupAttemptId(Id attemptId)
  {
    this._groupAttemptId = attemptId;
  }
  
  
  /**
   * Gets the courseMembershipid for this user
   * @return the course membership id
   */
  public Id getCourseMembershipId()
  {
    return this._courseMembershipId;
  }
  
  /**
   * Sets the courseMembershipid for this user
   * @param membershipId
   */
  public void setCourseMembershipId(Id membershipId)
  {
    this._courseMembershipId = membershipId;
  }
}
