/*
 * Declares the internal contract for storing notification items and their recipients, changing
 * recipient statuses, loading batches, and reading, saving and resetting method and general
 * settings at several levels and context types. InternalNotificationStoreManagerFactory builds
 * instances by handing this interface and a NotificationStoreManagerImpl to
 * TransactionInterfaceFactory. In this document, the scheduled stale-data task drives the
 * housekeeping methods after it checks isNotificationsEnabled. NautilusCache resolves a cached
 * item back to its recipient through getNotificationRecipient.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.data.course.CourseMembership;
import blackboard.db.Transaction;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NautilusMethodSettingComposite;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.NotificationStoreManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends NotificationStoreManager, so the object the factory returns also serves callers of the
 * public store interface.
 */
public abstract interface InternalNotificationStoreManager extends NotificationStoreManager
{
  @Transaction
  public abstract void addNotification(NotificationItemComposite composite);

  /**
   * userIds is a Set, so one call cannot name the same user twice. A single status and a single
   * type are passed for the whole set.
   */
  @Transaction
  public abstract void addNotificationRecipients(Id notificationId, Set<Id> userIds, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type);

  public abstract void removeNotification(Id notificationId);

  public abstract NotificationItem getNotification(Id notificationId);

  /**
   * This overload is keyed by a SourceId and a flag rather than by a notification Id.
   * removeNotification further down has the same SourceId-and-flag form.
   */
  public abstract NotificationItem getNotification(SourceId sourceId, boolean flag);

  public abstract List<NotificationItem> getAllNotifications();

  public abstract List<ExtendedNotificationItem> getNotificationsForUser(Id userId, Id courseId, Id contextId);

  /**
   * NautilusCache.getFormattedCacheContents calls this with a recipient id taken from a cached
   * item and checks the result for null before using it.
   */
  public abstract NotificationItemRecipient getNotificationRecipient(Id recipientId);

  public abstract List<NotificationItemRecipient> getNotificationRecipients(Id notificationId);

  public abstract List<NotificationItemRecipient> getNotificationRecipients(Id notificationId, NotificationItemRecipient.Type type);

  /**
   * Array form of the overload above: it takes several notification ids with one recipient type.
   */
  public abstract List<NotificationItemRecipient> getNotificationRecipients(Id[] notificationIds, NotificationItemRecipient.Type type);

  public abstract void changeNotificationStatus(Id notificationId, Id userId, NotificationItemRecipient.Status status);

  public abstract NotificationBatch getNotificationBatchByStatus(NotificationItem notification);

  public abstract NotificationDigestBatch getNotificationDigestBatch();

  public abstract NotificationDigestBatch getNotificationDigestBatchForBlitz(String value);

  /**
   * NotificationRemoveStaleDataTask calls this only while isNotificationsEnabled is true and the
   * configured stale-data removal time has passed since the task's previous run.
   */
  @Transaction
  public abstract void removeStaleNotificationRecipients();

  /**
   * The stale-data task calls this on every run in which notifications are enabled, before it
   * reads the digest time setting.
   */
  @Transaction
  public abstract void performDueNotificationHousekeeping();

  /**
   * This overload and the next differ only in the order of an Id and a Set of Ids, so swapping the
   * arguments selects the other method. Both declare PersistenceRuntimeException and
   * PersistenceException.
   */
  @Transaction
  public abstract void updateStatus(Id id, Set<Id> ids, NotificationItemRecipient.Status status)
    throws PersistenceRuntimeException, PersistenceException;

  @Transaction
  public abstract void updateStatus(Set<Id> ids, Id id, NotificationItemRecipient.Status status) throws PersistenceRuntimeException, PersistenceException;

  @Transaction
  public abstract void updateStatus(Id id, NotificationItemRecipient.Status status);

  @Transaction
  public abstract void resetRecipientStatuses(Id id, NotificationItemRecipient.Status status, boolean flag);

  public abstract void removeNotification(SourceId sourceId, boolean flag);

  public abstract void removeAllNotifications(String first, String second);

  @Transaction
  public abstract void hardDeleteRecipients(SourceId sourceId, Set<Id> userIds);

  @Transaction
  public abstract void hardDeleteRecipientsByGroupAndMembership(Id groupId, Collection<Id> membershipIds);

  public abstract void hardDeleteCourseRecipient(Id courseId, Id userId);

  public abstract void addRecipientsForNewEnrollment(CourseMembership membership);

  public abstract void addRecipientsForNewGroupEnrollment(Id groupId, Collection<Id> membershipIds);

  public abstract void updateRecipientsForModifiedEnrollment(CourseMembership membership);

  public abstract void updateNotification(NotificationItem notification);

  public abstract List<NotificationItem> getNotificationByExpiredDataPendingInd();

  @Transaction
  public abstract void updateCourseContentId(Id firstId, Id secondId, String first, String second, String third);

  @Transaction
  public abstract void removeByParentAndSourceType(String parent, String sourceType);

  /**
   * The Set-based forms here and below declare PersistenceException, while the String-based
   * overload above does not. Callers switching between forms must handle it.
   */
  @Transaction
  public abstract void removeByParentAndSourceType(Set<Id> parentIds, String sourceType) throws PersistenceException;

  @Transaction
  public abstract void removeBySourceAndSourceType(Set<Id> sourceIds, String sourceType) throws PersistenceException;

  @Transaction
  public abstract void removeBySourcePk1AndSourceTypeAndOwnerId(String sourcePk1, String sourceType, Id ownerId);

  @Transaction
  public abstract void removeByParentAndSourceTypeAndEventType(String parent, String sourceType, String eventType);

  @Transaction
  public abstract void removeBySourcePk1AndSourceType(String sourcePk1, String sourceType);

  public abstract void removeRecipient(Id recipientId);

  @Transaction
  public abstract void updateTitleByContentId(String title, Id contentId);

  @Transaction
  public abstract void addRecipientsAndSenders(NotificationItemComposite composite) throws PersistenceException;

  /**
   * Overloaded again further down with a SourceId and two Id sets. Both forms take the deletion
   * policy as their last argument.
   */
  @Transaction
  public abstract void deleteOverridenRecipients(Id notificationId, DiscoverableItem.RecipientDeletionPolicy policy) throws PersistenceRuntimeException, PersistenceException;

  @Transaction
  public abstract void updateDataPendingInd(Id notificationId, boolean dataPending);

  @Transaction
  public abstract void hardDeleteActors(NotificationItem notification, NotificationActors actors, NotificationItemRecipient.Type type);

  @Transaction
  public abstract void deleteOverridenRecipients(SourceId sourceId, Set<Id> firstIds, Set<Id> secondIds, DiscoverableItem.RecipientDeletionPolicy policy) throws PersistenceException;

  @Transaction
  public abstract void addPendingData(NotificationItemComposite composite);

  /**
   * Returns a two-level map from strings to SourceId for one course. Only
   * PersistenceRuntimeException is declared.
   */
  public abstract Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(Id courseId)
    throws PersistenceRuntimeException;

  @Transaction
  public abstract void removeRecipients(List<String> ids, Id userId)
    throws PersistenceRuntimeException, PersistenceException;

  @Transaction
  public abstract void removeRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId);

  @Transaction
  public abstract void deltaEnrollmentBlitz(Id id, String value, NotificationItemRecipient.Status status)
    throws PersistenceException;

  public abstract List<NotificationRuleDisplay> getNotificationRuleDisplayForEnrolledCourse(Id userId, Id courseId);

  public abstract Map<Id, List<NotificationRuleDisplay>> getNotificationRuleDisplayForEnrolledCourses(Id userId);

  public abstract Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(NotificationMethodSetting.ContextType contextType, NotificationMethodSetting.SettingLevel settingLevel, Id firstId, Id secondId, Set<CourseMembership.Role> roles);

  /**
   * The stale-data task asks for DEFAULT_SEND_DIGEST_TIME at ADMIN level with a null id and
   * context type. It skips the digest on a null result and otherwise parses the attribute value as
   * an H:mm time.
   */
  public abstract NotificationGeneralSetting getGeneralSetting(NotificationGeneralSetting.AdminAttribute attribute, NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id id, NotificationMethodSetting.ContextType contextType);

  public abstract Map<String, NotificationGeneralSetting> getGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id id, NotificationMethodSetting.ContextType contextType);

  /**
   * NautilusCache throws NotificationException from a method with no throws clause, so it is
   * unchecked. Callers are not forced to catch it here.
   */
  public abstract boolean isAdminMethodDisabled(SourceId sourceId, Id id)
    throws NotificationException;

  @Transaction
  public abstract void saveMethodSettings(List<NotificationMethodSetting> settings, NotificationMethodSetting.ContextType contextType, NotificationMethodSetting.SettingLevel settingLevel, Id firstId, Id secondId);

  @Transaction
  public abstract void saveGeneralSettings(List<NotificationGeneralSetting> settings, NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id id, NotificationMethodSetting.ContextType contextType);

  public abstract boolean hasEntitlementForEwsNotification(Id firstId, Id secondId);

  public abstract boolean isNotificationMethodEnabledForCourseUser(String first, String second, NotificationMethodSetting.ContextType contextType, String third, Id firstId, Id secondId, NotificationGeneralSetting.EmailSettingValue emailSettingValue);

  @Transaction
  public abstract void resetMethodSettings(NotificationMethodSetting.SettingLevel settingLevel, NotificationMethodSetting.ContextType contextType, Id firstId, Id secondId);

  @Transaction
  public abstract void resetGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id id, NotificationMethodSetting.ContextType contextType);

  @Transaction
  public abstract void clearUUID(String uuid) throws PersistenceException;

  public abstract NautilusMethodSettingComposite getMethodSettingCompositeForEnrolledCourses(Id firstId, Id secondId);

  /**
   * The stale-data task checks this first on each run. When it is false, the task skips
   * housekeeping, digest posting and stale-recipient removal.
   */
  public abstract boolean isNotificationsEnabled();

  public abstract Set<Id> getCourseIdsWithCustomMethodSettings(Id id);

  /**
   * Takes notification ids as strings, as removeRecipients does, rather than as Id objects.
   */
  @Transaction
  public abstract void hardDeleteRecipientsByNotificationIdsAndUserId(List<String> notificationIds, Id userId)
    throws PersistenceRuntimeException, PersistenceException;
}
