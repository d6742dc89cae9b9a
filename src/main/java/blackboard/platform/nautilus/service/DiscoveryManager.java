package blackboard.platform.nautilus.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;

import java.util.Set;

/**
 * The Discovery Manager is responsible for finding, updating, and processing
 * discoverable items. 
 */
public interface DiscoveryManager
{
  /**
   * Adds a time-based notification, adding the given recipients and removing the others, with the
   * deletion policy deciding whether earlier recipients are kept.
   */
  public void addScheduledNotification(SchedulableItem item, NotificationActors recipients,
                                       NotificationActors removeRecipients, DiscoverableItem.RecipientDeletionPolicy deletionPolicy);

  /**
   * Counterpart of addScheduledNotification for notifications that have no expiry.
   */
  public void addAvailableNotification(AvailableItem item, NotificationActors recipients,
                                       NotificationActors removeRecipients, DiscoverableItem.RecipientDeletionPolicy deletionPolicy);
  
  /**
   * Hard delete the Discoverable Item and its Recipients
   * 
   * @param sourceId
   */
  public void removeItem(SourceId sourceId);
  
  /**
   * Remove the Discoverable Item
   * 
   * @param sourceId
   * @param hardDelete Whether or not the Recipients should be removed
   */
  public void removeItem(SourceId sourceId, boolean hardDelete);
  
  /**
   * Changes the recipients of the item with this source id only; the item's own data is left as it
   * is.
   */
  public void updateRecipients(SourceId sourceId, NotificationActors addActors, NotificationActors removeActors,
                               DiscoverableItem.RecipientDeletionPolicy deletionPolicy);
  
  /**
   * Convenience method to remove all notifications by sourceType and eventType by hard delete
   * @param sourceType
   * @param eventType
   */
  public void removeAllNotifications(String sourceType, String eventType); 
  
  /**
   * Retrieves all information for the specified DiscoverableItem
   * 
   * @param itemSourceId
   * @return
   */
  public DiscoverableItem getNotification(SourceId itemSourceId);

  /**
   * Update a time-based notification to the database.  The item may be either a new notification
   * or an update to an existing notification.  The item is matched in the database using the
   * source_type, source_pk1, owner_pk1, and course_pk1 fields.
   * <br><br>When updating the discovery data structures of an item, the discoverable item references
   * in memory are changed to match the updated item.  References to recipients added and removed are
   * not stored with the updated items.
   * <br><br>If a notification does not currently exist in the database, the new item is inserted.  If it
   * does exist, the following fields are updated:  define_ts, expire_ts, name, summary, 
   * notification_summary, text, event_type, parent_pk1, and survive_user_delete_ind.
   *
   * <br><br>Only supports notifications with record_type = R. Currently notifications with record type C
   * not supported
   *
   * @param item The discoverable item to persist to the database.
   * @param recipients The list of user IDs to add as recipients for this notification.
   * @param excluded The list of user IDs to remove as recipients for this notification.
   * @param deletionPolicy Whether or not to delete old recipients not in the recipients parameter.
   * @param resend Whether to perform a non-event based resend or to perform an update
   * @param forceResend If true, the old recipients will have whether or not they receive the
   *                    notification set to true, otherwise they will be set to false.
   */
  public void updateScheduledNotification(SchedulableItem item, NotificationActors recipients,
                                          NotificationActors excluded, DiscoverableItem.RecipientDeletionPolicy deletionPolicy,
                                          boolean resend, boolean forceResend)
      throws KeyNotFoundException;

  /**
   * Update an indefinite notification to the database.  The item may be either a new notification
   * or an update to an existing notification.  The item is matched in the database using the
   * source_type, source_pk1, owner_pk1, and course_pk1 fields.
   * <br><br>When updating the discovery data structures of an item, the discoverable item references
   * in memory are changed to match the updated item.  References to recipients added and removed are
   * not stored with the updated items.
   * <br><br>If a notification does not currently exist in the database, the new item is inserted.  If it
   * does exist, the following fields are updated:  define_ts, name, summary, notification_summary,
   * text, event_type, parent_pk1, and survive_course_deletion_ind.
   *
   * <br><br>Only supports notifications with record_type = R. Currently notifications with record type C
   * not supported
   *
   * @param item The discoverable item to persist to the database.
   * @param recipients A list of IDs to add as recipients for this notification.
   * @param excluded A list of IDs to remove as recipients for this notification.
   * @param deletionPolicy Whether or not to delete old recipients not in the recipients parameter.
   * @param resend Whether to perform a non-event based resend or to perform an update
   * @param forceResend If true, the old recipients will have whether or not they receive the
   *                    notification set to true, otherwise they will be set to false.
   */
  public void updateAvailableNotification(AvailableItem item, NotificationActors recipients, 
                                          NotificationActors excluded, DiscoverableItem.RecipientDeletionPolicy deletionPolicy,
                                          boolean resend, boolean forceResend)
      throws KeyNotFoundException;
  
  /**
   * Hard deletes DiscoverableItemRecipients for a certain source and user.
   *
   * @param sourceId
   * @param userIds
   */
  public void hardDeleteRecipients(SourceId sourceId, Set<Id> userIds);

  /**
   * Updates a group of time-based notifications with a given sourceId to a new course content Id
   */
  public void updateCourseContentId(Id parentId, Id newContentId, String sourceType, String eventType, String ownerKey);
  
  /**
   * Review and update data based on the old item instance to the new instance.  Note that this
   * is only suited for items whose source tables have indicated the underlying business has been
   * updated
   * @param oldItem The old instance of the notification
   * @param newItem The new instance of the notification
   * @return True if the item was updated.
   */
  public boolean updateNotificationBySourceTool(SimpleNotificationItem oldItem, SimpleNotificationItem newItem);

  /**
   * Remove discoverable items by the record's parent id and source type
   * @param parentId
   * @param sourceType
   */
  public void removeByParentAndSourceType(Id parentId, String sourceType);

  /**
   * Remove discoverable items based on sourcePk1, sourceType and ownerId
   * 
   * @param sourceId
   * @param sourceType
   * @param ownerId
   */
  public void removeBySourcePk1AndSourceTypeAndOwnerId(Id sourceId, String sourceType, Id ownerId);
  
  /**
   * Remove discoverable items by a set of parent Ids and source type
   * 
   * @param sourceIds
   * @param sourceType
   */
  public void removeByParentAndSourceType(Set<Id> sourceIds, String sourceType);

  /**
   * Remove discoverable items by a set of source Ids and source type
   *
   * @param sourceIds
   * @param sourceType
   */
  public void removeBySourceAndSourceType(Set<Id> sourceIds, String sourceType);
  
  /**
   * Remove discoverable items by parent Id, source type and event type
   * 
   * @param parentId
   * @param sourceType
   * @param eventType
   */
  public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType);
  
  /**
   * Remove discoverable items with the given sourcePk1 and source type
   * @param sourcePk1
   * @param sourceType
   */
  public void removeBySourcePk1AndSourceType(Id sourcePk1, String sourceType);

  /**
   * Translates an outcome definition category to a source type
   * @param category
   * @return
   */
  public String getSourceTypeByOutcomeDefinitionCategory(String category);

  /**
   * Maps the base source id from the notification item, parent pk1 and source type. For example 
   * for outcome definitions it maps the OutcomeDefinitionId to the GradableItemId given the
   * (mapped) source type in the context of the notification
   * 
   * @param item
   * @return
   */
  public BaseSourceId getBaseSourceId(SimpleNotificationItem item);
  
  /**
   * eventTypeToRestore is applied to the item when it is resent, so the resend can carry a
   * different event type than the one currently stored.
   */
  public void resendNewNotification(SimpleNotificationItem item, NotificationActors addActors, 
      NotificationActors deleteActors, final String eventTypeToRestore);
  
  /**
   * Add actors to a scheduled notification or append them to its existing recipients
   *
   * @param item
   * @param addActors
   * @param deleteActors
   * @param policy
   */
  public void addOrAppendActors(SchedulableItem item, NotificationActors addActors, NotificationActors deleteActors, 
      DiscoverableItem.RecipientDeletionPolicy policy);

   /**
    * Delete overriden actors.
    *
    * @param sourceId      The source id
    * @param addActorSet   The actor set to which new recipients must be added
    * @param delActorSet   The delete actor set
    * @param deletionPolicy The recipient deletion policy
    */
  public void deleteOverridenRecipients(SourceId sourceId, final Set<Id> addActorSet, final Set<Id> delActorSet,
                                        DiscoverableItem.RecipientDeletionPolicy deletionPolicy);

  /**
   * Hard delete the Discoverable Item Recipients
   *
   * @param sourceId
   * @param userId
   */
  public void removeRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId);

  /**
   * Add or reset the actor's status for a notification
   *
   * @param notification
   * @param addActors
   * @param deleteActors
   * @param removePreviousRecipients
   */
  public void addOrResetRecipientStatus(DiscoverableItem notification, NotificationActors addActors,
                                        NotificationActors deleteActors,
                                        DiscoverableItem.RecipientDeletionPolicy removePreviousRecipients);
}
