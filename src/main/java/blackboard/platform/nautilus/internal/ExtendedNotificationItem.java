/*
 * Wraps a NotificationItem with the details of one delivery: recipient id, recipient type, group
 * id and receiver count. The constructor copies the item's fields through the inherited setters,
 * then sets the four extra values; equals and hashCode extend the parent's versions with them.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;

import org.apache.commons.lang.ObjectUtils;

/**
 * Extension of NotificationItem to include operation specific info.
 * 
 *
 */
public class ExtendedNotificationItem extends NotificationItem
{

  Id _recipientId = null;
  Id _groupId = null;
  NotificationItemRecipient.Type _recipientType = null;
  int _receiverCount = 0;
  
  public ExtendedNotificationItem( NotificationItem item, Id recipientId, NotificationItemRecipient.Type recipientType, Id groupId, int receiverCount)
  {
    // Only the fields named in these calls are carried across; other NotificationItem state is not
    // copied.
    setId(item.getId());
    setCourseContentId(item.getCourseContentId());
    setCourseId(item.getCourseId());
    setDataPending(item.getDataPending());
    setDateAdded(item.getDateAdded());
    setDueDate(item.getDueDate());
    setEndDate(item.getEndDate());
    setEventType(item.getEventType());
    setOwnerUserId(item.getOwnerUserId());
    setParentId(item.getParentId());
    setSourceId(item.getSourceId());
    setSourceType(item.getSourceType());
    setStartDate(item.getStartDate());
    setTitle(item.getTitle());
    setType(item.getType());
    setOverrideSettings(item.getOverrideSettings());
    
    setRecipientId(recipientId);
    setGroupId(groupId);
    setRecipientType(recipientType);
    _receiverCount = receiverCount;
  }
  
  public NotificationItemRecipient.Type getRecipientType()
  {
    return _recipientType;
  }
  public Id getRecipientId()
  {
    return _recipientId;
  }
  public Id getGroupId()
  {
    return _groupId;
  }
  public void setRecipientType(NotificationItemRecipient.Type type)
  {
    _recipientType = type;
  }
  public void setRecipientId(Id recipientId)
  {
    _recipientId = recipientId;
  }
  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }
  public int getReceiverCount()
  {
    return _receiverCount;
  }
  public void setReceiverCount(int count)
  {
    _receiverCount = count;
  }
  
  @Override
  public boolean equals( Object notificationItem)
  {
    // Parent equality comes first; then the other object must be an ExtendedNotificationItem with
    // the same recipient id, group id, type and count, where ObjectUtils.equals treats two nulls
    // as equal.
    boolean isEqual = super.equals(notificationItem);
    if (isEqual)
    {
      if(notificationItem instanceof ExtendedNotificationItem)
      {
        ExtendedNotificationItem item = (ExtendedNotificationItem)notificationItem;
        isEqual = ObjectUtils.equals(_recipientId, item._recipientId) 
                               && ObjectUtils.equals(_groupId, item._groupId)
                               && ObjectUtils.equals(_recipientType, item._recipientType)
                               && _receiverCount == item._receiverCount;
      }
      else
      {
       // A plain NotificationItem matching every parent field is still unequal to this one.
       isEqual = false; 
      }
    }
    return isEqual;
  }

  @Override
  public int hashCode()
  {
     // Leaving the group id out keeps equal items on equal hashes. ObjectUtils.hashCode gives 0
     // for null, and a boxed count of 3 adds 3.
     int hash = super.hashCode() + ObjectUtils.hashCode(_recipientId) + ObjectUtils.hashCode(_recipientType) + ObjectUtils.hashCode(_receiverCount);
     return hash;
  } 
  
}
