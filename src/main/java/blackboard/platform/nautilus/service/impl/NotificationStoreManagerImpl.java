package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.db.Transaction;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoveryException;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NautilusMethodSettingComposite;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationItemRole;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.NotificationGroupUser;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleEntitlementDbLoader;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * <p>
 * Stores notification items together with their recipients, roles and groups, and gives access
 * to the notification method and general settings.
 * </p>
 */
@SuppressWarnings("unchecked")
public class NotificationStoreManagerImpl extends BaseManager implements InternalNotificationStoreManager
{

  /**
   * DAO objects
   */
  private final NotificationItemDAO _itemDAO;
  private final NotificationItemRecipientDAO _recipientDAO;
  private final NotificationItemRoleDAO _roleDAO;
  private final NotificationItemGroupDAO _groupDAO;

  /**
   * Default constructor
   */
  public NotificationStoreManagerImpl()
  {

    _itemDAO = new NotificationItemDAO();
    _recipientDAO = new NotificationItemRecipientDAO();
    _roleDAO = new NotificationItemRoleDAO();
    _groupDAO = new NotificationItemGroupDAO();

  }

  /**
   * Add notification to the notification repository
   *
   * @param composite notification item composite object containing notification item and recipients.
   */
  public void addNotification(NotificationItemComposite composite)
  {

    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: addNotification.  "
      + "Adding notification " + composite);

    NotificationItem notification = composite.getNotificationItem();
    try
    {

      // Check to see if we need to set a default date in case it wasn't set by the publisher.
      checkForDates(notification);
      // Data is pending only when actors are to be added later; addPendingData clears the flag
      // once the recipients are stored.
      notification.setDataPending(composite.getAddActors());

      if (notification.getCourseContentId() != null)
      {
        List<Content> contentPath = ContentDbLoader.Default.getInstance().
          loadContentPath(notification.getCourseContentId());
        // The content path ends with the item itself, so the parent is the second-to-last entry; a
        // one-element path is top-level and gets no parent id.
        if (contentPath.size() > 1)
        {
          // Example: for a path of folder, subfolder, item (size 3), index 1 gives the subfolder
          // as the parent.
          notification.setParentContentId(contentPath.get(contentPath.size() - 2).getId());
        }
      }
      // Cache status data for the receiver and sender on the notification item.
      if (composite.getReceivers() != null)
      {
        notification.setDefaultReceiverStatus(composite.getReceivers().getInitialStatus());
      }
      if (composite.getSenders() != null)
      {
        notification.setDefaultSenderStatus(composite.getSenders().getInitialStatus());
      }
      // Add notification info to the store
      _itemDAO.persist(notification);
      // Add notification recipient info to the store
      addNotificationTargets(composite, notification.getId());
    }
    catch (PersistenceException pe)
    {
      // Both checked and runtime persistence failures surface as the same DiscoveryException to
      // the publisher.
      String message = getLocalizedString("nautilus.add.notification.database.error");
      throw new DiscoveryException(message, pe);
    }
    catch (PersistenceRuntimeException pre)
    {
      String message = getLocalizedString("nautilus.add.notification.database.error");
      throw new DiscoveryException(message, pre);
    }
  }

  /**
   * Deletes the recipients of a notification that have been overridden, according to the given
   * deletion policy.
   *
   * @param notificationId the unique id of the notification to depend on in marking overrides.
   * @param deletionPolicy how to delete the overriden recipients of the notification.
   * @throws PersistenceRuntimeException database error.
   * @throws PersistenceException        database error.
   */
  public void deleteOverridenRecipients(Id notificationId, DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
    throws PersistenceRuntimeException, PersistenceException
  {
    _recipientDAO.deleteOverridenRecipients(notificationId, deletionPolicy);
  }

  /**
   * Add notification recipients to the notification repository
   *
   * @param notificationId The id of the notification to which recipients are added
   * @param userIds        List of user ids to add to the notification
   * @param status         status of the notification
   */
  public void addNotificationRecipients(Id notificationId, Set<Id> userIds,
    NotificationItemRecipient.Status status, NotificationItemRecipient.Type type)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: addNotificationRecipients.  Adding notification recipients for notification: "
      + notificationId + " for users " + userIds + " with status " + status + " and type " + type);

    for (Id userId : userIds)
    {
      NotificationItemRecipient recipient =
        new NotificationItemRecipient(notificationId, userId, status, type, null);
      _recipientDAO.persist(recipient);
    }
  }

  /**
   * Change the status of the notifications with the given notificationId to the given status for
   * the disignated user.
   *
   * @param notificationId The id of the notification to change the status of.
   * @param forUser        The user who's notification we want to change the status of.
   * @param status         The new status of the notification.
   */
  public void changeNotificationStatus(Id notificationId, Id forUser,
    NotificationItemRecipient.Status status)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: changeNotificationStatus.  Changing notification status for notification: "
      + notificationId + " for user " + forUser + " to status " + status);

    _recipientDAO.updateStatusByNotificationIdAndUserId(notificationId, forUser, status);
  }

  /**
   * Get a notification with the given notificationId.
   *
   * @param notificationId The id of the notification to load.
   * @return The loaded notification.
   */
  public NotificationItem getNotification(Id notificationId)
  {
    // A missing item gives null instead of an exception.
    NautilusToolbox.assertNotNull(notificationId, "notificationId");
    try
    {
      return _itemDAO.loadById(notificationId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Get a notification recipient item with the given id.
   *
   * @param recipientId The notification recipient item to load.
   * @return The loaded notification recipient item.
   */
  public NotificationItemRecipient getNotificationRecipient(Id recipientId)
  {
    try
    {
      return _recipientDAO.loadById(recipientId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Get a notification recipient items with the given notification id.
   *
   * @param notificationId The id of the notification to load.
   * @return The notification recipient list.
   */
  public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId)
  {
    return _recipientDAO.loadByNotificationItem(notificationId, null);
  }

  /**
   * Get a notification recipient items with the given notification id and type.
   *
   * @param notificationId The id of the notification to load.
   * @param recipientType  The type of recipient to return. If <tt>null</tt>, returns both senders
   *                       and receivers.
   * @return The notification recipient list.
   */
  public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId, NotificationItemRecipient.Type recipientType)
  {
    return _recipientDAO.loadByNotificationItem(notificationId, recipientType);
  }

  /**
   * Get the notification recipient items for the given notification ids and type.
   *
   * @param notificationIds The id of the notifications to load.
   * @param recipientType  The type of recipient to return.
   * @return The notification recipient list.
   */
  public List<NotificationItemRecipient> getNotificationRecipients(Id[] notificationIds, NotificationItemRecipient.Type recipientType)
  {
    return _recipientDAO.loadByNotificationItems(notificationIds, recipientType);
  }

  /**
   * Remove notification recipient items that no longer have any notifications for them.
   */
  public void removeStaleNotificationRecipients()
  {

    NautilusToolbox.logInfo(
      "Class: NotificationStoreManagerImpl, "
        + "Method: removeStaleNotificationRecipients. Removing expired notification recipients");

    // The item DAO does the delete, even though it acts on recipient rows.
    _itemDAO.deleteStaleNotificationRecipients();

  }

  /**
   * Performs the housekeeping of due notifications.
   */
  @Override
  public void performDueNotificationHousekeeping()
  {
    NautilusToolbox.logInfo(
      "Class: NotificationStoreManagerImpl, "
        + "Method: performDueNotificationHousekeeping. Removing expired notification recipients");

    _itemDAO.performDueNotificationHousekeeping();

  }

  /**
   * Remove the notification with the given notificationId.
   *
   * @param notificationId The id of the notification to remove.
   */
  public void removeNotification(Id notificationId)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: removeNotification.  Removing notification " + notificationId);

    _itemDAO.deleteById(notificationId);
  }

  /**
   * Gets a list of notifications from the data store.
   *
   * @return A list of all notifications.
   */
  public List<NotificationItem> getAllNotifications()
  {
    return _itemDAO.loadAll();
  }

  /**
   * Get a batch of notifications and their recipients. If a notification item is passed, the
   * notifications are loaded by its id; otherwise the ready notifications are loaded.
   *
   * @param notificationItem The notification item to load notifications.
   * @return The loaded notification batch.
   */
  public NotificationBatch getNotificationBatchByStatus(NotificationItem notificationItem)
  {

    if (notificationItem != null)
    {
      // A given item selects only that notification; null loads every ready notification.
      return _recipientDAO.loadNotificationsByNotificationItemId(notificationItem.getId());
    }

    return _recipientDAO.loadReadyNotifications();
  }

  /**
   * Loads the ready notifications for the digest email.
   */
  public NotificationDigestBatch getNotificationDigestBatch()
  {

    return _recipientDAO.loadReadyNotificationsForDigestEmail();
  }

  /**
   * Loads digest notifications for a specific UUID
   *
   * @param uuid the uuid of the blitz
   */
  public NotificationDigestBatch getNotificationDigestBatchForBlitz(String uuid)
  {
    return _recipientDAO.loadBlitzNotifications(uuid);
  }

  /**
   * Update the status of the given notification for the given users to the new status.
   *
   * @param notificationItemId The id of the notification to set to status
   * @param userIdsSet         - all users that will have their notification statuses updated
   * @param status             the new status
   */
  public void updateStatus(Id notificationItemId, Set<Id> userIdsSet,
    NotificationItemRecipient.Status status)
    throws PersistenceRuntimeException,
    PersistenceException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: updateStatus.  Updating status for notifications: " + notificationItemId
      + " to status " + status);

    _recipientDAO.updateStatusByNotificationIdAndUserIds(notificationItemId, userIdsSet, status);
  }

  /**
   * Update the status of the given notifications for the given user.
   *
   * @param notificationIdSet the id set of the notifications to set to status
   * @param userId            the id of the user that will have their notification statuses changed
   * @param status            the new status
   */
  public void updateStatus(Set<Id> notificationIdSet, Id userId,
    NotificationItemRecipient.Status status)
    throws PersistenceRuntimeException,
    PersistenceException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateStatus.  "
      + "Updating status for user: " + userId + " to status " + status);
    _recipientDAO.updateStatusByNotificationIdsAndUserId(notificationIdSet, userId, status);
  }

  /**
   * Update the status of all recipients for a specific notification
   *
   * @param notificationId
   * @param status
   * @throws PersistenceRuntimeException
   */
  @Override
  public void updateStatus(Id notificationId, NotificationItemRecipient.Status status)
      throws PersistenceRuntimeException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: updateStatus.  Updating status for notifications: " + notificationId
        + " to status " + status);

    _recipientDAO.updateStatusByNotificationId(notificationId, status);
  }

  /**
   * Resets the status of the non-neuter recipients of the given notification to the given status.
   *
   * @param notificationId the id of the notification to set to status
   * @param status         the new status
   * @param exemptNeuters  whether neuter recipients are exempt from the reset
   */
  public void resetRecipientStatuses(Id notificationId, NotificationItemRecipient.Status status, boolean exemptNeuters)
    throws PersistenceRuntimeException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: updateStatusReminded.  Updating status for notifications: " + notificationId
      + " to status " + status);

    _recipientDAO.resetNonNeuterRecipients(notificationId, status, exemptNeuters);
  }

  /**
   * Remove notification by provided source id.
   *
   * @param source            source id associated with the notification.
   * @param allNotficications if <tt>true</tt>, deletes all notifications of this type
   */
  public void removeNotification(SourceId source, boolean allNotficications)
  {

    NautilusToolbox.logInfo(
      "Class: NotificationStoreManagerImpl, Method: removeNotification.  Removing notification: "
        + source);

    _itemDAO.removeBySource(source, allNotficications);

  }

  /**
   * Clears the uuid for the notification recipients of a blitz.
   *
   * @param uuid The uuid of the blitz.
   */
  public void clearUUID(String uuid) throws PersistenceException
  {

    NautilusToolbox
      .logInfo("Class: NotificationStoreManagerImpl, Method: clearUUID.  "
        + "Updating uuid to null for uuid: " + uuid);
    _recipientDAO.updateRecipientUUIDAsNull(uuid);
  }

  /**
   * Check if no distributor is enabled or changeable for the source type and event type
   *
   * @param courseId
   * @return
   */
  public boolean isAdminMethodDisabled(SourceId sourceId, Id courseId)
  {
    try
    {
        Course course = CourseManagerFactory.getInstance().getCourse(courseId);
        // Community courses read the ORG admin settings; all others read COURSE.
        NotificationMethodSetting.ContextType context = course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ?
                NotificationMethodSetting.ContextType.ORG : NotificationMethodSetting.ContextType.COURSE;
        for(Distributor distr : DistributorFactory.getRegisteredDistributors())
        {
          NotificationMethodSetting setting = NotificationSettingsHelper.getAdminMethodSetting(
                    sourceId.getSourceType(), sourceId.getEventType(), context,
                    distr.getDistributorCharacteristics().getKey());
          // One distributor that is enabled or user-changeable is enough to return false.
          if (setting.getIsEnabled() || setting.getCanUserChange())
          {
            return false;
          }
        }
        // Also true when no distributors are registered.
        return true;
    }
    catch (PersistenceException e)
    {
      String msg = "Error getting course [" + courseId + "] in determining method setting status";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeAllNotifications(String forParentId, String sourceType)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeAllNotifications.  "
      + "Removing all notifications with parent id: " + forParentId);

    _itemDAO.removeByParentAndSourceType(forParentId, sourceType);

  }

  public void hardDeleteRecipients(SourceId sourceId, Set<Id> userIds)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: removeRecipients.  Removing recipients: " + userIds
        + " from notification: " + sourceId);

    // Loaded once by inexact source match; if no item is found, no user is deleted.
    NotificationItem item = getNotification(sourceId, false);
    for (Id userId : userIds)
    {
      if (item != null)
      {
        _recipientDAO.hardDeleteRecipient(item.getId(), userId);
      }
    }
  }

    @Override
    @Transaction
    public void hardDeleteRecipientsByGroupAndMembership(Id groupId, Collection<Id> membershipIds) {
        NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: hardDeleteRecipientsByGroupAndMembership. "
                + "Params: groupId: " + groupId);

        // Both arguments are asserted before the delete, which runs in one transaction.
        NautilusToolbox.assertNotNull(groupId, "groupId");
        NautilusToolbox.assertNotEmpty(membershipIds, "membershipIds");

        _recipientDAO.hardDeleteByGroupAndMembership(groupId, membershipIds);
    }

    public void hardDeleteCourseRecipient(Id courseId, Id userId)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: removeCourseRecipient.  Removing recipients: " + userId
        + " from course: " + courseId);

    _recipientDAO.hardDeleteByCourseAndUser(courseId, userId);
  }

  /**
   * Gets a notification item by source id.
   *
   * @param source source id that identifies the notification to get.
   */
  public NotificationItem getNotification(SourceId source, boolean exact)
  {
    NotificationItem item = null;
    try
    {
      item = _itemDAO.loadBySourceId(source, exact);
    }
    catch (KeyNotFoundException knfe)
    {
      item = null;
    }

    return item;
  }

  /**
   * Updates notification item.
   *
   * @param item notification item to update.
   */
  public void updateNotification(NotificationItem item)
  {

    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: updateNotification.  Updating notification: " + item);

    checkForDates(item);

    _itemDAO.persist(item);
  }

  /**
   * Gets the notifications for the user by course, group and role.
   *
   * @param userId   id of the user for which notifications should be retrieved.
   * @param courseId id of the course for which notifications should be retrieved.
   * @param groupId  id of the group for which notifications should be retrieved.
   * @return List of {@link ExtendedNotificationItem}.
   */
  public List<ExtendedNotificationItem> getNotificationsForUser(Id userId, Id courseId, Id groupId)
  {

    NautilusToolbox.assertNotNull(userId, "userId");

    // A null group id loads the course-level notifications for the user, not those of some group.
    if (groupId == null)
    {
      return _itemDAO.loadAvailableNotifications(userId, courseId);
    }
    else
    {
      return _itemDAO.loadAvailableNotificationsForGroup(userId, courseId, groupId);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void addRecipientsAndSenders(NotificationItemComposite composite) throws PersistenceException
  {

    // determine which status to use
    NotificationItemRecipient.Status statusOverride = composite.getStatusOverride() == null ? null :
      composite.getStatusOverride();

    String uuid = composite.getUUID();
    
    // Despite its name, this flag is true while the start date is still in the future.
    boolean startDateReached = composite.getNotificationItem().getStartDate().after(Calendar.getInstance());
    // Overriding settings forces NOTIFIED only once the start date has arrived; for a future start
    // the usual initial status is kept.
    if (composite.getNotificationItem().getOverrideSettings() && !startDateReached)
    {
      statusOverride = NotificationItemRecipient.Status.NOTIFIED;
    }

    if (composite.getReceivers() != null)
    {
      NotificationItemRecipient.Status receiverStatus = composite.getReceivers().getInitialStatus();

      addActors(composite.getReceivers(),
        (statusOverride == null) ? receiverStatus : statusOverride,
        composite.getNotificationItem(),
        NotificationItemRecipient.Type.RECEIVER,
        uuid);

    }
    if (composite.getSenders() != null)
    {
      NotificationItemRecipient.Status senderStatus = composite.getSenders().getInitialStatus();

      addActors(composite.getSenders(),
        (statusOverride == null) ? senderStatus : statusOverride,
        composite.getNotificationItem(),
        NotificationItemRecipient.Type.SENDER,
        uuid);

    }

  }

  /**
   * Helper method to process the actors for given notification item and add as recipients to the
   * notification item.
   *
   * @param actors        {@link NotificationActors} instance.
   * @param initialStatus initial status of the notification item.
   * @param notification  {@link NotificationItem} instance.
   * @param type          recipient type (sender or receiver)
   * @param uuid          uuid of distribution blitz
   * @throws PersistenceException .
   */
  private void addActors(NotificationActors actors, NotificationItemRecipient.Status initialStatus,
    NotificationItem notification, NotificationItemRecipient.Type type, String uuid) throws PersistenceException
  {

    // Only the first matching kind of actor is used: explicit users win over entitlements, then
    // group users, then groups.
    if (actors.hasUsers())
    {

      for (Id userId : actors.getUsers())
      {
        NotificationItemRecipient recipient = new NotificationItemRecipient(
          notification.getId(), userId, initialStatus, type, null);
        recipient.setUUID(uuid);
        _recipientDAO.persist(recipient);
      }
    }
    else if (actors.hasEntitlements() && Id.isValid(notification.getCourseId()))
    {
      _recipientDAO.insertByCourseIdAndEntitlement(notification, actors.getEntitlementUids(),
        initialStatus, type, uuid);
    }
    else if (actors.hasGroupUsers() && Id.isValid(notification.getCourseId()))
    {
      for (NotificationGroupUser groupUser : actors.getGroupUsers())
      {
        NotificationItemRecipient recipient = new NotificationItemRecipient(
          notification.getId(), groupUser.getUserId(), initialStatus, type, groupUser.getGroupId());
        recipient.setUUID(uuid);
        _recipientDAO.persist(recipient);
      }

    }
    else if (actors.hasGroups() && Id.isValid(notification.getCourseId()))
    {
      _recipientDAO.insertByCourseIdAndGroups(notification, actors.getGroups(),
        initialStatus, type, uuid);
    }
    else
    {
      // Reached as well when entitlements or groups are given without a valid course id.
      logWarning(new StringBuilder()
        .append("No ").append(type)
        .append(" were added because either ")
        .append("no user ids, ")
        .append("or no user roles or no group ids ")
        .append("and course id were specified").toString());
    }
  }

  /**
   * Check to see if any date variables were set. If not set the to the current date and time.
   *
   * @param notification notification to check.
   */
  private void checkForDates(NotificationItem notification)
  {
    // Only a missing start date is filled in; an existing date, including a past one, is left
    // untouched.
    if (notification.getStartDate() == null)
    {
      notification.setStartDate(Calendar.getInstance());
    }
  }

  /**
   * Add target recipients to a notification.
   *
   * @param composite        the notification composite item.
   * @param notificationItem the id of the notification to add the recipients to.
   */
  private void addNotificationTargets(NotificationItemComposite composite, Id notificationItem)
  {

    if (composite.getReceivers() != null)
    {
      addEntitlements(composite.getReceivers(), notificationItem, NotificationItemRecipient.Type.RECEIVER);
      // Groups are stored only for receivers; sender groups are not stored as targets.
      if (composite.getReceivers().hasGroups())
      {
        addGroups(composite.getReceivers(), notificationItem);
      }
    }

    if (composite.getSenders() != null)
    {
      addEntitlements(composite.getSenders(), notificationItem, NotificationItemRecipient.Type.SENDER);
    }

  }

  /**
   * Add targeted users to NotificationItemRole so that new enrollments will receive notifications.
   *
   * @param actors Recipient or sender
   * @param id     Item id
   */
  private void addEntitlements(NotificationActors actors, Id id, NotificationItemRecipient.Type type)
  {

    if (actors.hasEntitlements())
    {
      // These role rows let later enrollments be matched in addRecipient, so new members get the
      // notification.
      _roleDAO.insertByNotificationItemIdAndEntitlements(id, actors.getEntitlementUids(), type);
    }

  }

  /**
   * Add course groups to a notification.
   *
   * @param actors the notification sender or recipient.
   * @param id     the id of the notifiction to add the course groups to.
   */
  private void addGroups(NotificationActors actors, Id id)
  {

    // Add the targeted groups of users that can view the notification
    for (Id groupId : actors.getGroups())
    {
      _groupDAO.persist(new NotificationItemGroup(groupId, id));
    }
  }

  /**
   * Updates the data-pending status for a notification item.
   *
   * @param eudItemId      Notification item id.
   * @param isDataPending  Value to be set.
   */
  public void updateDataPendingInd(Id eudItemId, boolean isDataPending)
  {
    try
    {
      // Failures are logged and swallowed, so callers cannot tell whether the flag changed.
      _itemDAO.updateDataPendingIndByNotificationId(eudItemId, isDataPending);
    }
    catch (Exception e)
    {
      logWarning("Failed to update data-pending status for notification item with id: "
        + eudItemId.toExternalString(), e);
    }

  }

  /**
   * Loads the notification items by the expired data pending indicator.
   *
   * @return a list of notification items whose pending data has expired, or null if loading fails.
   */
  public List<NotificationItem> getNotificationByExpiredDataPendingInd()
  {
    List<NotificationItem> results = null;
    try
    {
      results = _itemDAO.loadItemsWithExpiredPendingData();
    }
    catch (Exception e)
    {
      // A load failure returns null rather than an empty list; callers must check for null.
      results = null;
    }
    return results;
  }

  /**
   * Adds new notification recipients for new enrollment and groups.
   *
   * @param enrollment CourseMembership for the new enrollee.
   */
  public void addRecipientsForNewEnrollment(CourseMembership enrollment)
  {

    NautilusToolbox
      .logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: addRecipientsForNewEnrollment.  New enrollment, "
        + "user: " + enrollment.getUserId() + " in course: " + enrollment.getCourseId());

    List<NotificationItem> notifications = _itemDAO.loadByCourse(enrollment.getCourseId());

    for (NotificationItem item : notifications)
    {
      // Each notification is checked for both receiver and sender roles, so one enrollment can
      // yield two recipient rows.
      addRecipient(item, enrollment, NotificationItemRecipient.Type.RECEIVER);
      addRecipient(item, enrollment, NotificationItemRecipient.Type.SENDER);
    }
  }

    /**
     * Adds new notification recipients for new group enrollment
     *
     * @param groupId       id of the group
     * @param enrollmentIds CourseMembership ids of the group membership
     */
    public void addRecipientsForNewGroupEnrollment(Id groupId, Collection<Id> enrollmentIds) {
        try {
            CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
            List<CourseMembership> enrollments = new ArrayList<CourseMembership>();
            for (Id enrollmentId : enrollmentIds) {
                // All memberships are loaded up front, so one missing membership aborts the whole
                // method before anything is persisted.
                enrollments.add(loader.loadById(enrollmentId));
            }

            List<NotificationItem> notifications = _itemDAO.loadByGroupId(groupId);
            for (NotificationItem item : notifications) {
                for (CourseMembership enrollment : enrollments) {
                    // A failed insert for one member is logged and skipped so the rest still get
                    // the notification.
                    try {
                        _recipientDAO.persist(new NotificationItemRecipient(item.getId(),
                                enrollment.getUserId(), NotificationItemRecipient.Status.UNPROCESSED,
                                NotificationItemRecipient.Type.RECEIVER, groupId));
                    } catch (Exception e) {
                        logError("Error adding group recipient for user: " + enrollment.getUserId()
                            + " and course: " + enrollment.getCourseId());
                    }
                }
            }
        } catch (PersistenceException e) {
            NautilusToolbox.logError("Error generating notifications for new group enrollment", e);
            throw new NotificationException("Error generating notifications for new group enrollment", e);
        }
    }

  /**
   * Updates notification recipients for modified enrollment (role change).
   *
   * @param enrollment CourseMembership for the new enrollee.
   */
  public void updateRecipientsForModifiedEnrollment(CourseMembership enrollment)
  {

    NautilusToolbox
      .logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: updateRecipientsForModifiedEnrollment.  Updating enrollment, "
        + "user: " + enrollment.getUserId() + " in course: " + enrollment.getCourseId());

    // first remove all notification recipients associated with this enrollment
    hardDeleteCourseRecipient(enrollment.getCourseId(), enrollment.getUserId());

    // now add the user as recipients of all notifications that are targeted to the user's new role.
    addRecipientsForNewEnrollment(enrollment);
  }

  /**
   * Moves the notifications of the old content to the new content, updating the source type,
   * event url and title.
   */
  public void updateCourseContentId(Id oldContentId, Id newContentId, String newSourceType,
    String eventUrl, String title)
  {

    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: updateCourseContentId.  Updating course content from "
      + oldContentId + " to " + newContentId);

    _itemDAO.updateCourseContentIdAndSourceType(oldContentId, newContentId, newSourceType,
      eventUrl, title);
  }

  /**
   * Remove all notifications with the given parent id and source type.
   */
  public void removeByParentAndSourceType(String parentId, String sourceType)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: removeByParentAndSourceType.  "
      + "Removing parent: " + parentId + " and source type: " + sourceType);

    _itemDAO.removeByParentAndSourceType(parentId, sourceType);
  }


  public void removeByParentAndSourceType(Set<Id> parentIdSet, String sourceType)
    throws PersistenceException
  {
    // remove all notifications with the give parent id set and source type.
    try
    {
      _itemDAO.removeByParentIdSetAndSourceType(parentIdSet, sourceType);
    }
    catch (PersistenceRuntimeException pre)
    {
      // A key-not-found error here means nothing matched and is treated as done.
      if (!pre.getIsKeyNotFoundException())
        throw pre;
    }
  }

  public void removeBySourceAndSourceType(Set<Id> sourcePk1Set, String sourceType)
    throws PersistenceException
  {
    // remove all notifications with the given source id set and source type.
    try
    {
      _itemDAO.removeBySourcePk1SetAndSourceType(sourcePk1Set, sourceType);
    }
    catch (PersistenceRuntimeException pre)
    {
      if (!pre.getIsKeyNotFoundException())
        throw pre;
    }
  }

  /**
   * Remove all notifications with the given parent id & source type and event type.
   */
  public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: removeByParentAndSourceTypeAndEventType.  "
      + "Removing parent: " + parentId + " and source type: " + sourceType + " and event type: "
      + eventType);

    _itemDAO.removeByParentAndSourceTypeAndEventType(parentId, sourceType, eventType);
  }

  /**
   * {@inheritDoc}
   */
  public void removeBySourcePk1AndSourceType(String sourceId, String sourceType)
  {
    _itemDAO.removeBySourcePk1AndSourceType(sourceId, sourceType);
  }

  /**
   * Remove a recipient.
   */
  public void removeRecipient(Id recipientId)
  {
    try
    {
      // Throws KeyNotFoundException when no item owns the recipient; that case is ignored below.
      NotificationItem item = _itemDAO.loadByRecipientId(recipientId);
      // Important notifications keep the row with DELETED status instead of losing it.
      if (item.getImportant())
      {
        _recipientDAO.updateStatusByNotificationRecipientId(recipientId,
          NotificationItemRecipient.Status.DELETED);
      }
      else
      {
        _recipientDAO.deleteById(recipientId);
      }
    }
    catch (KeyNotFoundException knfe)
    {
    }
  }

  /**
   * {inheritDoc}
   */
  @Override
  public void updateTitleByContentId(String title, Id contentId)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: updateTitleByContentId.  Updating title: "
      + title + "by content id: " + contentId);
    try
    {
      // Blank titles and unset content ids are skipped without touching the store.
      if (StringUtil.notEmpty(title) && (contentId != null && contentId.getIsSet()))
      {
        _itemDAO.updateTitleByContentId(title, contentId);
      }
    }
    catch (Exception e)
    {
      // A null contentId cannot reach this point, because the guard above skips the update before
      // anything can throw.
      NautilusToolbox.logWarning("Failed to update title for notification item with content id: "
        + contentId.toExternalString(), e);
    }
  }

  @Override
  public void hardDeleteActors(NotificationItem notificationItem,
                               NotificationActors actors,
                               NotificationItemRecipient.Type type)
  {

    // Nothing is deleted unless at least one of users, entitlements or groups is given.
    if ((notificationItem != null) && (actors != null) && (type != null) &&
            (((actors.getUsers() != null) && (actors.getUsers().size() > 0)) ||
                    (actors.hasEntitlements()) ||
                    ((actors.getGroups() != null) &&
                            (actors.getGroups().size() > 0))))
    {

      Set<Id> groupIds = actors.getGroups();
      Set<String> entitlements = actors.getEntitlementUids();
      Set<Id> userIds = actors.getUsers();
      Id notificationId = notificationItem.getId();
      Id courseId = notificationItem.getCourseId();

      // Precedence is users, then groups, then entitlements; only one kind is ever deleted per
      // call.
      if (userIds != null && userIds.size() > 0)
      {
        _recipientDAO.hardDeleteActorsByNotificationIdAndUserIds(notificationId, userIds, type);
      }
      else
      {
        if (groupIds != null && groupIds.size() > 0)
        {
          _recipientDAO.hardDeleteActorsByNotificationIdAndGroupIds(notificationId, courseId, groupIds, type);
        }
        else
        {
          if (entitlements != null)
          {
            _recipientDAO.hardDeleteActorsByNotificationIdAndEntitlement(notificationId, courseId, entitlements, type);
          }
        }
      }
    }

  }

  @Override
  public void deleteOverridenRecipients(SourceId sourceId,
                                        Set<Id> senderUserIds,
                                        Set<Id> receiverUserIds,
                                        DiscoverableItem.RecipientDeletionPolicy replacementPolicy)
     throws PersistenceException
  {
    _recipientDAO.deleteOverridenRecipientsBySourceIdAndUserIds(sourceId, senderUserIds,
      receiverUserIds, replacementPolicy);
  }

    public void removeBySourcePk1AndSourceTypeAndOwnerId(String sourceId, String sourceType, Id ownerId) {
        _itemDAO.removeBySourcePk1AndSourceTypeAndOwnerId(sourceId, sourceType, ownerId);
    }

    /**
     * Returns the source ids of the first level notifications of a course.
     *
     * @param courseId
     * @return Map<String, Map<String, SourceId>>
     * @throws PersistenceRuntimeException
     */
    @Override
    public Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(Id courseId) throws PersistenceRuntimeException
    {
        return _itemDAO.loadSourceIdsForFirstLevelNotificationsByCourseId(courseId);
    }

  @Override
  public void addPendingData(NotificationItemComposite composite)
  {
    try
    {
      // Only items that are already persisted, with a set id, receive pending data.
      if (composite != null && composite.getNotificationItem().getId() != null &&
        composite.getNotificationItem().getId().getIsSet())
      {

        // add new
        if (composite.getIsAddNew())
        {
          addPendingDataForCreate(composite);
        }
        // append
        else if (composite.getIsAppend())
        {
          appendRecipients(composite);
        }
        // We need to either replace all the recipients or specified recipients.
        else if (composite.getIsReplace())
        {

          // delete current
          replaceRecipients(composite);
          // delete any overrides based on notification item data.
          _recipientDAO.deleteOverridenRecipients(composite.getNotificationItemId(),
            composite.getRecipientDeletionPolicy());

        }

      }
    }
    catch (Exception e)
    {
      // Any failure, including those already wrapped by the helpers, is logged and rethrown as
      // DiscoveryException.
      String message = getLocalizedString("nautilus.add.notification.database.error");
      logError(message, e);
      throw new DiscoveryException(message, e);
    }

  }

  /**
   * Ads recipients to distribution and deletes any items that were overriden by
   * the recipients according to the deletion policy.
   *
   * @param composite NotificationItemComposite from publisher deemed working and ready to
   *                  add data.
   * @throws PersistenceException
   */
  private void processNewRecipients(NotificationItemComposite composite) throws PersistenceException
  {
    NautilusToolbox.assertNotNull(composite, "composite");

    // process the new recipients.
    addRecipientsAndSenders(composite);

    // remove the previous recipients if any marked for deletion.
    _recipientDAO.deleteOverridenRecipients(composite.getNotificationItemId(),
      composite.getRecipientDeletionPolicy());

  }


  /**
   * add new recipient for data pending item
   *
   * @param composite composite data from publisher.
   */
  private void addPendingDataForCreate(NotificationItemComposite composite)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, "
      + "Method: addPendingDataForCreate.  "
      + "Add pending data for item: " + composite);

    try
    {
      if (composite != null && Id.isValid(composite.getNotificationItem().getId()))
      {
        // save the recipients of the notification.
        processNewRecipients(composite);
        // data is no longer pending
        updateDataPendingInd(composite.getNotificationItem().getId(), false);

      }
    }
    catch (Exception e)
    {
      String message = getLocalizedString("nautilus.add.notification.database.error");
      logError(message, e);
      throw new DiscoveryException(message, e);
    }

  }

  /**
   * Adds the reciepients to a distribution
   *
   * @param composite composite data from publisher.
   */
  private void appendRecipients(NotificationItemComposite composite)
  {

    NotificationItem notificationItem = composite.getNotificationItem();

    try
    {
      // If receivers or senders are specified in the composite, delete the matching previous recipients first
      if (composite.getReceivers() != null)
      {
        // Matching old actors are hard-deleted first so appending the same users does not
        // duplicate rows.
        hardDeleteActors(notificationItem, composite.getReceivers(),
          NotificationItemRecipient.Type.RECEIVER);
      }
      if (composite.getSenders() != null)
      {
        hardDeleteActors(notificationItem, composite.getSenders(),
          NotificationItemRecipient.Type.SENDER);
      }

      // process the new recipients.
      processNewRecipients(composite);
    }
    catch (Exception e)
    {
      // Failures are logged only; the append does not raise an error to the caller.
      NautilusToolbox.logWarning("Failed to append recipients for notification item with Id="
        + notificationItem.getId(), e);
    }

  }

  @Override
  public void removeRecipients(List<String> notificationIds, Id userId)
    throws PersistenceRuntimeException, PersistenceException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeRecipients. "
        + "Removing Recipients: for user " + userId);

    Map<Id, String> notificationMap = new HashMap<Id, String>();
    for (String strNotificationId : notificationIds)
    {
      // Each string must parse as an int, or NumberFormatException escapes before anything is
      // deleted; duplicates collapse to one map key.
      Id notificationId = Id.generateId(NotificationItem.DATA_TYPE,
        Integer.parseInt(strNotificationId));
      notificationMap.put(notificationId, strNotificationId);
    }

    Id[] notificationIdArray = new Id[notificationMap.size()];
    notificationMap.keySet().toArray(notificationIdArray);

    try
    {
      List<NotificationItem> nonImportantList =
          _itemDAO.loadByIdListAndImportantInd(notificationIdArray, false);

      if (nonImportantList != null && nonImportantList.size() > 0)
      {
        List<String> nonImportantNotificationIdList = new ArrayList<String>();
        for (NotificationItem item : nonImportantList)
        {
          // Removing the found non-important ids leaves the map holding only important ids and ids
          // with no loaded item, which the second pass soft-deletes.
          String strNotificationId = notificationMap.remove(item.getId());
          nonImportantNotificationIdList.add(strNotificationId);
        }
        // Non-important notifications lose the user's recipient rows outright; important ones are
        // only marked DELETED below so the item stays traceable.
        hardDeleteRecipientsByNotificationIdsAndUserId(nonImportantNotificationIdList, userId);

      }
    } catch (PersistenceRuntimeException pre)
    {
      // A key-not-found error just means none of the ids matched; every other persistence failure
      // is rethrown.
      if (!pre.getIsKeyNotFoundException())
        throw pre;
    }

    // Then handle important items or notfications not found. Some of these keys
    // may be stale since item can be already deleted.
    if (notificationMap.size() > 0)
    {
      try
      {
        Id[] importantNotificationIdArray = new Id[notificationMap.size()];
        notificationMap.keySet().toArray(importantNotificationIdArray);
        List<NotificationItemRecipient> recipients =
          _recipientDAO.loadByNotificationIdsAndUserId(importantNotificationIdArray, userId);
        if (recipients != null && recipients.size() > 0)
        {
          // Keyed by recipient pk, so several recipient rows of one notification still yield that
          // notification id once in the value set.
          Map<Integer, Id> recipientIdToNotificationIdMap = new TreeMap();
          for (NotificationItemRecipient recipient : recipients)
          {
            // map each recipient pk to the id of its notification
            int recipientId = ((PkId)recipient.getId()).getPk1();
            recipientIdToNotificationIdMap.put(recipientId, recipient.getNotificationItemId());
          }
          Set<Id> notificationIdsSet = new HashSet<Id>();
          notificationIdsSet.addAll(recipientIdToNotificationIdMap.values());
          // Marks all of this user's rows for these notifications as DELETED, not just the rows
          // loaded above.
          updateStatus(notificationIdsSet, userId, NotificationItemRecipient.Status.DELETED);
        }
      } catch (PersistenceRuntimeException pre)
      {
        if (!pre.getIsKeyNotFoundException())
          throw pre;
      }
    }
  }

  @Override
  public void hardDeleteRecipientsByNotificationIdsAndUserId(List<String> notificationIds, Id userId)
    throws PersistenceRuntimeException, PersistenceException
  {
    _recipientDAO.hardDeleteRecipientsByNotificationIdsAndUserId(notificationIds, userId);
  }

  /**
   * Deletes a recipient for given user Id and notification Id.
   * @param sourceId
   * @param userId
   */
  @Override
  public void removeRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId)
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeRecipientsBySourceIdAndUserId.  "
        + "Removing Recipients: for user " + userId + ", SourceId: " + sourceId);

    try
    {
      NotificationItem item = _itemDAO.loadBySourceId(sourceId, false);
      // Throws KeyNotFoundException when no item matches the source id; that is ignored below.
      if (item.getImportant())
      {
        _recipientDAO.updateStatusByNotificationIdAndUserId(item.getId(), userId,
          NotificationItemRecipient.Status.DELETED);
      }
      else
      {
        _recipientDAO.hardDeleteRecipientsBySourceIdAndUserId(sourceId, userId);
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // no notifications found for the sourceId & userId.
    }
  }

  /**
   * Updates status of the notifications of a course that were added in the given blitz.
   *
   * @param courseId the course id to get the notifications to process
   * @param uuid     the uuid to check to know what notifications were added because of blitz
   * @param status   the new status.
   * @throws PersistenceException
   */
  public void deltaEnrollmentBlitz(Id courseId, String uuid, NotificationItemRecipient.Status status)
    throws PersistenceException
  {
    NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: deltaEnrollmentBlitz.  "
        + "CourseId: " + courseId);

    _recipientDAO.deltaEnrollmentBlitz(courseId, uuid, status);
  }

  /**
   * Get list of ews notification rules associated with specified course Id
   * @param userId    userId of the logged in user
   * @param courseId  course Id
   * @return list of NotificationRuleDisplay if user id has entitlement, else returns null
   */
  public List<NotificationRuleDisplay> getNotificationRuleDisplayForEnrolledCourse(Id userId, Id courseId)
  {
    List<NotificationRuleDisplay> ewsItemsList = null;

    // An unset course id only logs an error and returns null.
    if (courseId != null && courseId.getIsSet())
    {
      try
      {
        if (hasEntitlementForEwsNotification(userId, courseId))
        {
          NotificationManager ewsManager = NotificationManagerFactory.getInstance();

          ewsItemsList = ewsManager.loadRulesByCourseId(courseId, true);
        }
      }
      catch (Exception e)
      {
        NautilusToolbox.logError("Exception occurred while getting EWS rules for display in " +
          "InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse() for course id: " +
          courseId.toExternalString() + ", userId: " + userId.toExternalString() + ", exception: " +
          e.getMessage(), e);
      }
    }
    else
    {
      NautilusToolbox.logError("Invalid parameters passed in to get EWS rules for display in " +
        "InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse()", null);
    }

    // Null means bad input, no entitlement or a load failure; callers cannot tell these apart.
    return ewsItemsList;
  }

  /**
   *
   * Returns true if the user has entitlement for EWS notification rules for the respective course
   *
   * @param userId : logged in User id
   * @param courseId : course id
   * @return true if logged in user has EWS entitlement
   */
  public boolean hasEntitlementForEwsNotification(Id userId, Id courseId)
  {
    // Entitlement checked for the given user in the given course.
    Entitlement entitlement = new Entitlement("course.ews.VIEW");
    boolean hasEntitlement = SecurityUtil.userHasEntitlement(userId, courseId, entitlement);
    return hasEntitlement;
  }

  /**
   * Get EWS rules for display, grouped by the courses in which the user has the EWS entitlement.
   * @param userId of the logged in id.
   * @return Map<Id, List<NotificationRuleDisplay>
   */
  public Map<Id, List<NotificationRuleDisplay>> getNotificationRuleDisplayForEnrolledCourses(Id userId)
  {
    Map<Id, List<NotificationRuleDisplay>> ewsItemsMap = null;

    if (userId != null)
    {
      try
      {
        Entitlement entitlement = new Entitlement("course.ews.VIEW");
        Set<Id> courseIds = SecurityUtil.getCourseIdsWithEntitlement(userId, entitlement);

        if (courseIds != null && courseIds.size() > 0)
        {
          NotificationManager ewsManager = NotificationManagerFactory.getInstance();

          List<NotificationRuleDisplay> ewsItemsList =
            ewsManager.getNotificationRuleDisplayByCourseIds(courseIds, true);

          // Rules are grouped by course id; courses without rules get no map entry.
          if (ewsItemsList != null && ewsItemsList.size() > 0)
          {
            ewsItemsMap = new HashMap<Id, List<NotificationRuleDisplay>>();
            for (NotificationRuleDisplay ewsDisplay : ewsItemsList)
            {
              List<NotificationRuleDisplay> displayList = ewsItemsMap.get(ewsDisplay.getCourseId());
              if (displayList == null)
              {
                displayList = new ArrayList<NotificationRuleDisplay>();
                ewsItemsMap.put(ewsDisplay.getCourseId(), displayList);
              }
              displayList.add(ewsDisplay);
            }
          }
        }
      }
      catch (Exception e)
      {
        NautilusToolbox.logError("Exception occurred while getting EWS rules for display in " +
          "InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse() for userId: " +
          userId.toExternalString() + ", exception: " +
          e.getMessage(), e);
      }
    }
    else
    {
      NautilusToolbox.logError("Invalid parameters passed in to get EWS rules for display in " +
        "InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourses()", null);
    }

    // Null is returned both when no course or rule matches and when loading fails.
    return ewsItemsMap;
  }

  @Override
  public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(
          NotificationMethodSetting.ContextType contextType,
          NotificationMethodSetting.SettingLevel settingLevel,
          Id userId, Id courseId,
          Set<CourseMembership.Role> applicableRoles)
  {
    return new NotificationSettingsHelper().getMethodsSettings(contextType, settingLevel, userId, courseId, applicableRoles);
  }

  @Override
  public NotificationGeneralSetting getGeneralSetting(NotificationGeneralSetting.AdminAttribute attribute,
                                                      NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                      Id userId,
                                                      NotificationMethodSetting.ContextType contextType)
  {
    return NotificationSettingsHelper.getGeneralSetting(attribute, settingLevel, userId, contextType);
  }

  @Override
  public Map<String, NotificationGeneralSetting> getGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                                    Id userId,
                                                                    NotificationMethodSetting.ContextType contextType)
  {
    return NotificationSettingsHelper.getGeneralSettings(settingLevel, userId, contextType);
  }

  @Override
  public boolean isNotificationMethodEnabledForCourseUser(String sourceType,
                                                          String eventType,
                                                          NotificationMethodSetting.ContextType contextType,
                                                          String methodType,
                                                          Id userId,
                                                          Id courseId,
                                                          NotificationGeneralSetting.EmailSettingValue emailType)
  {
    return NotificationSettingsHelper.isNotificationMethodEnabledForCourseUser(sourceType,
            eventType, contextType, methodType, userId, courseId, emailType);
  }

  @Override
  public void saveMethodSettings(List<NotificationMethodSetting> settings,
                                 NotificationMethodSetting.ContextType contextType,
                                 NotificationMethodSetting.SettingLevel settingLevel,
                                 Id userId,
                                 Id courseId)
  {
    NotificationSettingsHelper.saveMethodSettings(settings, contextType, settingLevel, userId, courseId);
  }

  @Override
  public void saveGeneralSettings(List<NotificationGeneralSetting> settings,
                                  NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                  Id userId,
                                  NotificationMethodSetting.ContextType contextType)
  {
    NotificationSettingsHelper.saveGeneralSettings(settings, settingLevel, userId, contextType);
  }

  @Override
  public void resetMethodSettings(NotificationMethodSetting.SettingLevel settingLevel,
                                  NotificationMethodSetting.ContextType contextType,
                                  Id userId, Id courseId)
  {
    NotificationSettingsHelper.resetMethodSettings(settingLevel, contextType, userId, courseId);
  }

  @Override
  public void resetGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId,
                                 NotificationMethodSetting.ContextType contextType)
  {
    NotificationSettingsHelper.resetGeneralSettings(settingLevel, userId, contextType);
  }

  @Override
  public NautilusMethodSettingComposite getMethodSettingCompositeForEnrolledCourses(Id userId, Id inCourseId)
  {
    NautilusMethodSettingComposite composite = null;

    try
    {

      if (isNotificationsEnabled())
      {
        CourseMembershipDbLoader courseMemberShipLoader = CourseMembershipDbLoader.Default.getInstance();
        List<CourseMembership> members = null;
        // Without a valid course id, every membership of the user is considered.
        if (!Id.isValid(inCourseId))
        {
          members = courseMemberShipLoader.loadByUserId(userId, null, false, true);
        }
        else
        {
          CourseMembership member = courseMemberShipLoader.loadByCourseAndUserId(inCourseId, userId, null, false, true);
          if (member != null)
          {
            members = new ArrayList<CourseMembership>();
            members.add(member);
          }
        }

        if (members != null && members.size() > 0)
        {
          composite = new NautilusMethodSettingComposite();
          for (CourseMembership member : members)
          {
            Id courseId = member.getCourseId();
            Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
            // Community courses use the ORG context; all others use COURSE.
            NotificationMethodSetting.ContextType contextType = (course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
                    ? NotificationMethodSetting.ContextType.ORG : NotificationMethodSetting.ContextType.COURSE;
            Map<String, Map<String, Map<String, NotificationMethodSetting>>> courseSettings =
                  getMethodsSettings(contextType, NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC, userId, courseId,
                    null);

            // Courses with no user-specific settings are left out of the composite.
            if (courseSettings != null && courseSettings.size() > 0)
            {
              composite.addCourseMethodSettings(courseId, courseSettings);
            }
          }
        }
      }
    } catch (KeyNotFoundException e)
    {
      // A missing course or membership yields null instead of an error.
      composite = null;
    } catch (Exception e)
    {
      NautilusToolbox.logError("Error occurred while processing getMethodSettingCompositeForEnrolledCourses in InternalNotificationStoreManager", e);
      throw  new NotificationException(e);
    }

    return composite;
  }

  @Override
  public boolean isNotificationsEnabled()
  {
    return NotificationSettingsHelper.isNotificationsEnabled();
  }

  @Override
  public Set<Id> getCourseIdsWithCustomMethodSettings(Id userId)
  {
    return NotificationSettingsHelper.getCourseIdsWithCustomMethodSettings(userId);
  }

  private void addRecipient(NotificationItem item, CourseMembership enrollment, NotificationItemRecipient.Type recipientType)
  {
    List<NotificationItemRole> notificationRoles = _roleDAO.loadByNotificationAndRecipientType(item.getId(), recipientType);

    // add the user only if the course role holds one of the notification's entitlements
    if (CollectionUtils.find(notificationRoles, new RolePredicate(enrollment.getRole())) != null)
    {

      NotificationItemRecipient recipient = new NotificationItemRecipient(
          item.getId(), enrollment.getUserId(),
          (recipientType == NotificationItemRecipient.Type.RECEIVER) ? item.getDefaultReceiverStatus() : item.getDefaultSenderStatus(),
          recipientType, null);
      try
      {
        _recipientDAO.persist(recipient);
      }
      catch (Exception e)
      {
        logError("Error adding recipient for user: " + enrollment.getUserId() + " and course: " + enrollment.getCourseId());
      }

    }
  }


  private static class RolePredicate implements Predicate
  {

    String roleId;

    public RolePredicate(CourseMembership.Role role)
    {

      roleId = role.getIdentifier();

    }

    public boolean evaluate(Object object)
    {

      NotificationItemRole notificationItemRole = (NotificationItemRole) object;
        try
        {

            CourseRoleEntitlementDbLoader loader = CourseRoleEntitlementDbLoader.Default.getInstance();
            // The result is unused; a load that does not throw means the role holds the
            // entitlement.
            loader.loadByRoleIdentifierAndEntitlement(roleId, notificationItemRole.getEntitlement());
            return true;

          }
        catch (KeyNotFoundException e)
        {
          //Item not found using loader. do nothing.
          return false;
        }
        catch (PersistenceException e)
        {
            //Item could not be loaded. do nothing.
            return false;
        }
      }

  }

  /**
   * Replaces the group receivers of a notification: deletes the receivers already in the
   * specified groups and updates the receivers of those groups to unprocessed.
   *
   * @param composite the signature from publisher to replace recipient targets
   */
  private void replaceRecipients(NotificationItemComposite composite)
  {
    NautilusToolbox
      .logInfo("Class: NotificationStoreManagerImpl, "
        + "Method: replaceRecipients.  Changing recipients by notification item composite: "
        + composite);

    NotificationItem notificationItem = composite.getNotificationItem();

    // getReceivers() is dereferenced without a null check, so receivers must be set for a replace.
    Set<Id> recieverGroupIds =  composite.getReceivers().getGroups();
    List<CourseMembership.Role> recieverRoleIds =  composite.getReceivers().getCourseRoles();
    Set<Id> recieverUserIds =  composite.getReceivers().getUsers();

    if (notificationItem != null)
    {
      Id notificationId = notificationItem.getId();
      Id courseId = notificationItem.getCourseId();
      try
      {
        // 1. delete any recipients already in distribution are specific to groups
        _recipientDAO.hardDeleteRecipientsByNotificationIdAndGroups(notificationId, courseId, recieverGroupIds,
          NotificationItemRecipient.Type.RECEIVER);

        // 2. change all recipients to the specified group
        _recipientDAO.updateRecipientsByNotificationIdAndGroupIds(
          notificationItem, recieverGroupIds,
          NotificationItemRecipient.Status.UNPROCESSED,
          NotificationItemRecipient.Type.RECEIVER);

        if ((recieverUserIds != null && recieverUserIds.size() > 0) || (recieverRoleIds == null
          || recieverRoleIds.size() > 0))
        {
        }

      }
      catch (Exception e)
      {
        NautilusToolbox.logWarning("Failed to update recipients for notification item with Id="
          + notificationItem.getId() + ": ", e);
      }

    }

  }

}
