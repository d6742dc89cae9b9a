package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base for notification-producing items. Equality and hashing cover every state field, including
 * the date added and notification id, so an unsaved item never equals its stored counterpart.
 */
public abstract class DiscoverableItem 
{
  /**
   * Recipient deletion policy
   */
  public static enum RecipientDeletionPolicy{NONE, REPLACE_RELATED, REPLACE_ALL};
  /**
   * Empty role list
   */
  public static final List<CourseMembership.Role> EMPTY_ROLE_LIST = new ArrayList<CourseMembership.Role>();
  /**
   * Default entitlement to use when distributing to learners.
   */
  public static final NotificationActors defaultLearners = NotificationActors.createEntitlement(NautilusEntitlement.ENTITLEMENT_FOR_STUDENT_ROLE.getEntitlement(), 
                                                                                                null);
  /**
   * Default entitlement to use when distributing to instructors.
   */
  public static final NotificationActors defaultInstructors = NotificationActors.createEntitlement(NautilusEntitlement.ENTITLEMENT_FOR_INSTRUCTOR_ROLE.getEntitlement(), 
                                                                                                   NotificationItemRecipient.Status.UNPROCESSED);
  // Instructor recipient that should be neutered.
  public static final NotificationActors defaultInstructorsNeuter = NotificationActors.createEntitlement(NautilusEntitlement.ENTITLEMENT_FOR_INSTRUCTOR_ROLE.getEntitlement(), 
                                                                                                         NotificationItemRecipient.Status.NEUTER);
  /**
   * Container identifier.
   */
  protected Id _courseId; 
  /**
   * Optional content id related to this notification item
   */
  protected Id _contentId;
  /**
   * Originator identifier.
   */
  protected Id _originatorUserId;
  /**
   * Source identifier for the source of this discoverable item
   */
  protected SourceId _sourceId;
  
  /**
   * Title to display to the recipient.
   */
  protected String _title;

  /**
   * Date notification item was added to the system.
   */
  protected Calendar _dateAdded;
  
  /**
   * ID of the underlying notification item
   */
  protected Id _notificationId;

  /**
   * To indicate if this replaces actors too (or is just reminder)
   */
  protected boolean _canReplace = true;
  
  /**
   * To indicate if this notification item is important
   */
  protected boolean _important = false;
  
  /**
   * To indicate if the actors should be added for a "canReplace = false" item.
   * 
   * *** Default is TRUE ***
   */
  protected boolean _addActors = true;
  
  /**
   * To indicate if settings should be overridden.
   * 
   * *** Default is FALSE ***
   */
  protected boolean _overrideSettings = false;
  
  /**
   * Construct object
   */
   public DiscoverableItem(SourceId _sourceId)
   {
     this._sourceId = _sourceId;    
   }
   
  
  public DiscoverableItem(Id courseId, String title, SourceId sourceId, Id originatorUserId, Id contentId, boolean important)
   {
     NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", null);
     // Title is checked here but reported under the name "sourceId".
     NautilusToolbox.assertParam(StringUtil.notEmpty(title), "sourceId", "Must not be null");
     NautilusToolbox.assertParam(Id.isValid(originatorUserId), "originatorUserId", null);
     NautilusToolbox.assertNotNull(sourceId, "sourceId");
     
     this._courseId = courseId;
     this._title = title;
     this._sourceId = sourceId;
     this._originatorUserId = originatorUserId;
     // Content id is optional and is not validated.
     this._contentId = contentId;
     this._important = important;
   }

  /**
   * Constructs a DiscoverableItem object from a NotificationItem
   * 
   * @param item
   */
  public DiscoverableItem(NotificationItem item)
  {
    NautilusToolbox.assertNotNull(item, "notificationItem");
    
    _notificationId = item.getId();
    _dateAdded = item.getDateAdded();
    _courseId = item.getCourseId();
    _title = item.getTitle();
    _sourceId = item.getSourceIdentifier();
    _originatorUserId = item.getOwnerUserId();
    _contentId = item.getCourseContentId();
    // Important, addActors and overrideSettings are not copied from the item and keep their
    // defaults.
    _canReplace = item.getCanReplace();
  } 

  /**
   * @return the _courseId
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * @param containerId the _courseId to set
   */
  public void setCourseId(Id containerId)
  {
    this._courseId = containerId;
  }
  
  /**
   * @return the _contentId
   */
  public Id getContentId()
  {
    return _contentId;
  }

  /**
   * @param contentId the _contentId to set
   */
  public void setContentId(Id contentId)
  {
    this._contentId = contentId;
  }
  
  /**
   * @return the _originatorUserId
   */
  public Id getOriginatorUserId()
  {
    return _originatorUserId;
  }

  /**
   * @param originatingUserId the _originatorUserId to set
   */
  public void setOriginatorUserId(Id originatingUserId)
  {
    this._originatorUserId = originatingUserId;
  }
  /**
   * @return the _sourceId
   */
  public SourceId getSourceId()
  {
    return _sourceId;
  }

  /**
   * @param sourceId the _sourceId to set
   */
  public void setSourceId(SourceId sourceId)
  {
    this._sourceId = sourceId;
  }
  
  /**
   * @return the source id string of _sourceId, or null
   */
  public String getSourceIdString()
  {
    String id = null;
    if(_sourceId != null)
    {
      id = _sourceId.getSourceIdString();
    }
    return id;
    
  }

  /**
   * @return the source type of _sourceId, or null
   */
  public String getSourceType()
  {
    String dataType = null;
    if(_sourceId != null)
    {
      dataType =  _sourceId.getSourceType();
    }
    return dataType;
  }
  
  /**
   * @return the event type of _sourceId, or null
   */
  public String getEventType()
  {
    String eventType = null;
    if(_sourceId != null)
    {
      eventType =  _sourceId.getEventType();
    }
    return eventType;
  }

  /**
   * @return the _title
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * @param title the _title to set
   */
  public void setTitle(String title)
  {
    this._title = title;
  }
  /**
   * @return the _dateAdded
   */
  public Calendar getDateAdded()
  {
    return _dateAdded;
  }

  /**
   * @param added the _dateAdded to set
   */
  public void setDateAdded(Calendar added)
  {
    this._dateAdded = added;
  }

  /**
   * @return the _notificationId
   */
  public Id getNotificationId()
  {
    return _notificationId;
  }

  /**
   * @param id the _notificationId to set
   */
  public void setNotificationId(Id id)
  {
    this._notificationId = id;
  }
    
    
  /**
   * @return the _canReplace
   */
  public boolean getCanReplace()
  {
    return _canReplace;
  }


  /**
   * @param replace the _canReplace to set
   */
  public void setCanReplace(boolean replace)
  {
    this._canReplace = replace;
  }


  /**
   * @return the _important 
   */
  public boolean isImportant()
  {
    return _important;
  }

  /**
   * @param important - true or false
   */
  public void setImportant(boolean important)
  {
    this._important = important;
  }

  public boolean getAddActors()
  {
    return _addActors;
  } 
  
  public void setAddActors(boolean actors)
  {
    this._addActors = actors;
  }

  public boolean getOverrideSettings()
  {
    return _overrideSettings;
  }
  
  public void setOverrideSettings(boolean settings)
  {
    this._overrideSettings = settings;
  }

  /**
   * hashCode
   * 
   * @return int
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (_canReplace ? 1231 : 1237);
    result = prime * result
        + ((_contentId == null) ? 0 : _contentId.hashCode());
    result = prime * result
        + ((_courseId == null) ? 0 : _courseId.hashCode());
    result = prime * result
    + ((_dateAdded == null) ? 0 : _dateAdded.hashCode());
    result = prime * result + (_important ? 1231 : 1237);
    result = prime * result + (_addActors ? 1231 : 1237);
    result = prime * result + (_overrideSettings ? 1231 : 1237);
    result = prime * result
        + ((_notificationId == null) ? 0 : _notificationId.hashCode());
    result = prime * result
        + ((_originatorUserId == null) ? 0 : _originatorUserId.hashCode());
    result = prime * result
        + ((_sourceId == null) ? 0 : _sourceId.hashCode());
    result = prime * result + ((_title == null) ? 0 : _title.hashCode());
    return result;
  }

  /**
   * equals
   * 
   * @param obj
   * @return boolean
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class match, so items of different subclasses never compare equal.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    DiscoverableItem other = (DiscoverableItem) obj;
    if (_canReplace != other._canReplace)
    {
      return false;
    }
    if (_contentId == null)
    {
      if (other._contentId != null)
      {
        return false;
      }
    }
    else if (!_contentId.equals(other._contentId))
    {
      return false;
    }
    if (_courseId == null)
    {
      if (other._courseId != null)
      {
        return false;
      }
    }
    else if (!_courseId.equals(other._courseId))
    {
      return false;
    }
    if (_dateAdded == null)
    {
      if (other._dateAdded != null)
      {
        return false;
      }
    }
    else if (!_dateAdded.equals(other._dateAdded))
    {
      return false;
    }
    if (_important != other._important)
    {
      return false;
    }
    if (_notificationId == null)
    {
      if (other._notificationId != null)
      {
        return false;
      }
    }
    else if (!_notificationId.equals(other._notificationId))
    {
      return false;
    }
    if (_originatorUserId == null)
    {
      if (other._originatorUserId != null)
      {
        return false;
      }
    }
    else if (!_originatorUserId.equals(other._originatorUserId))
    {
      return false;
    }
    if (_sourceId == null)
    {
      if (other._sourceId != null)
      {
        return false;
      }
    }
    else if (!_sourceId.equals(other._sourceId))
    {
      return false;
    }
    if (_title == null)
    {
      if (other._title != null)
      {
        return false;
      }
    }
    else if (!_title.equals(other._title))
    {
      return false;
    }
    if (_addActors != other._addActors)
    {
      return false;
    }
    if (_overrideSettings != other._overrideSettings)
    {
      return false;
    }
    return true;
  }
}
