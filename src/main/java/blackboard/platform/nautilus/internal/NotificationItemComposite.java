/*
 * Bundles one NotificationItem with its sender and receiver actors and a recipient deletion
 * policy. It also carries per-operation options: which actor operation to perform, whether to add
 * actors, a settings override flag, a UUID and an optional recipient status override. The
 * source-related getters read through to the wrapped item, so they follow later changes to it. The
 * composite holds only references and copies nothing. Its own override flag is kept separate from
 * the item's.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;

/**
 * The Notification item composite is a convenience class which combines a NotificationItem, Senders, Receivers, and a Recipient Deletion Policy.
 */
public class NotificationItemComposite {

  // NotificationItem fields

  private NotificationItem _notificationItem;
  
     
  /**
   * The only constructor overwrites this default with its argument, which may be null.
   */
  private DiscoverableItem.RecipientDeletionPolicy _recipientDeletionPolicy = DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED;


   public static enum ActorOperation {

      ADD_NEW,
      
    REPLACE,

    APPEND,

    ENROLLMENT_BLITZ
  };

  /**
   * Starts as ADD_NEW, and setActorOperation ignores null, so the getIs methods below can call
   * equals on it without a null check.
   */
  private ActorOperation _actorOperation = ActorOperation.ADD_NEW;

  private boolean _addActors = true;
  
  /**
   * Independent of NotificationItem's override flag; setting one does not change the other.
   */
  private boolean _overrideSettings = false;

  private String _uuid;


  private NotificationItemRecipient.Status _statusOverride;

  /**
   * Base constructor for NotificationItemComposite.
   * @param item must not be null
   * @param senders
   * @param receivers
   * @param deletionPolicy
   */
  public NotificationItemComposite(NotificationItem item, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy deletionPolicy ) {

      // The item is checked only here. setNotificationItem does not repeat the check, yet the
      // getters that read through the item need it to be non-null.
      NautilusToolbox.assertNotNull(item, "item");

    _notificationItem = item;
    _senders = senders;
    _receivers = receivers;
    _recipientDeletionPolicy = deletionPolicy;

    }

  public NotificationItem getNotificationItem() {

    return _notificationItem;

  }

  public void setNotificationItem(NotificationItem notificationItem) {

    _notificationItem = notificationItem;

  }

  public SourceId getSourceId() {

      // Builds a fresh SourceId from the item's four identifying fields on each call, the same way
      // NotificationItem.getSourceIdentifier does.
      SourceId sourceId = new SourceId(_notificationItem.getParentId(), _notificationItem.getSourceId(), _notificationItem.getSourceType(), _notificationItem.getEventType());

      return sourceId;

  }

  public String getSourceType() {

    return _notificationItem.getSourceType();

  }

  public Id getNotificationItemId() {

    return _notificationItem.getId();

  }

  public DiscoverableItem.RecipientDeletionPolicy getRecipientDeletionPolicy() {

    return _recipientDeletionPolicy;

  }

  public void setRecipientDeletionPolicy(DiscoverableItem.RecipientDeletionPolicy deletionPolicy) {

    _recipientDeletionPolicy = deletionPolicy;

  }

  NotificationActors _senders;

  public NotificationActors getSenders()
  {
    return _senders;
  }

  public void setSenders(NotificationActors senders) {

    _senders = senders;

  }

  NotificationActors _receivers;

  public NotificationActors getReceivers()
  {
    return _receivers;
  }

  public void setReceivers(NotificationActors receivers) {

    _receivers = receivers;

  }


  /**
   * For ENROLLMENT_BLITZ, all three getIs methods return false, since none of them tests that
   * constant.
   */
  public boolean getIsAppend() {

    return _actorOperation.equals( ActorOperation.APPEND);
  }

  public boolean getIsReplace() {
    return _actorOperation.equals( ActorOperation.REPLACE);
  }

  public boolean getIsAddNew() {
    return _actorOperation.equals( ActorOperation.ADD_NEW);
  }

  public void setActorOperation(ActorOperation actorOperation) {

    if (actorOperation!=null) {
        _actorOperation = actorOperation;
    }

  }
  
  public boolean getAddActors() {
    
    return _addActors;
    
  }  
  
  public void setAddActors(boolean addActors) {
    
    _addActors = addActors;
    
  }
  
  public boolean getOverrideSettings() {
    
    return _overrideSettings;
    
  } 
  
  public void setOverrideSettings(boolean overrideSettings) {
    
    _overrideSettings = overrideSettings;
    
  }
  
  public String getUUID() {
    
    return _uuid;
    
  }
  
  public void setUUID(String uuid) {
    
    _uuid = uuid;
    
  }
  
  public NotificationItemRecipient.Status getStatusOverride() {
    
    return _statusOverride;
    
  }
  
  public void setStatusOverride(NotificationItemRecipient.Status status) {
    
    _statusOverride = status;
    
  }
  

}
