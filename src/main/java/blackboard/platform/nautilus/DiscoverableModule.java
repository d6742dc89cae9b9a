package blackboard.platform.nautilus;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.NotificationActors;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the base contract that all Nautilus-managed notifications must
 * implement to be discoverable by the Nautilus system and/or managed by
 * unique modules of the discoverable type.
 */
public interface DiscoverableModule
{
  /**
   * Tasks indicating they are due
   */
  public static final String DUE_EVENT = "DUE";
  /**
   * Tasks indicating they are overdue
   */
  public static final String OVERDUE_EVENT = "OVERDUE";

  /**
   * Joins a source type and an event type into one settings key, so neither part should itself
   * contain two underscores in a row or the joined key cannot be split back apart.
   */
  public static final String SETTINGS_SOURCETYPE_EVENTTYPE_SEPARATOR = "__";
  /**
   * Provides metadata about the notification real to the tool.  In particular
   * which distributors it supports, important metadata about messages that the
   * distributor cares about (link targets for instance), and what message
   * key to use for what nautilus-managed event for that module
   *
   * @return information about the distribution methods supported by this
   */
  public NautilusSource getSourceInfo();

  /**
   * @param item the notification item whose recipients are in question or null
   * for discoverables that get their recipients some other way.
   * @return a list of recipients for the item
   */
  NotificationItemComposite getRecipients(NotificationItem item);

  /**
   * Checks whether the parameter category can be considered a DM associated with
   * the receiving DiscoverableModule.  In most cases this should just check whether
   * the given category matches the DM outcome definition category associated with
   * the DiscoverableModule instance, however it is also possible that a DM should
   * manage many associated outcome definition categories or correlate the outcome
   * definition category stored in the database to some sort of internal 'higher'
   * status.
   *
   * @param category the outcome definition category whose DM ownership is in question
   * @return whether to consider the parameter category as DM-associated for this
   * DM instance
   */
  boolean isOutcomeDefinitionCategory(String category);

  /**
   * The Nautilus Service notifies the DiscoverableModule every time a notification 
   * item is updated. The DiscoverableModule should perform any DM housekeeping
   * needed to ensure that there aren't orphaned resources leftover and that the
   * interested users updated if necessary.
   * 
   * @param oldItem the previous notification item that was maintained prior to the 
   *                current change
   * @param newItem the current notification item
   */
  void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem);
  
  /**
   * Returns a two part map mapping the distributor key to another map which 
   * maps the event key to content
   *
   * @return a distributor->event->message map
   */
  public Map<String, Map<String, SimpleMessage>> getAllMessageMap();
  
  /**
   * Retrieve the map of EventType->Messages used to build email digests.
   * 
   * @return a base EventType->Message map.
   */
  public Map<String, SimpleMessage> getAllDigestMessageMap();
  
  /**
   * Retrieve the base source ID for the given notification item and this source
   * 
   * @param item the notification item to use for source ID creation
   * @return base (non-event-type dependent) source ID
   */
  public BaseSourceId getBaseSourceId(SimpleNotificationItem item);
  
  /**
   * Return a resource key to be used to retrieve all notification-related 
   * message resources (e.g. subject, body, link label, link text, etc).
   * 
   * @return a resource key used to discover relevant message resources
   */
  public String getResourceBundleForNautilusMessages();

  /**
   * Create a new notification using the given parameters as a template.  Should be called in the event
   * of some menial lifecycle update to the source object (e.g. due date changes) to be preserved in a
   * new notification, or in order to redeliver the notification
   *
   * @param oldItem - original SimpleNotificationItem - generally expected to have an ownId which can be queried
   * @param oldSenders - original actors who initiated oldItem
   * @param receivers - which users should receive this update
   */
  public void resendNewNotification(SimpleNotificationItem oldItem, NotificationActors oldSenders, NotificationActors receivers);
  
    
  /**
   * Provide details about the events that the DiscoverableModule is configured to generate,
   * including information about the messages that should be provided to each specific
   * distributor as well as what defaults are in play, even event names and event
   * keys, and what they associate with, etc
   *
   * @return list of nautilus event registration information
   */
  public List<NautilusEvent> getEvents();

  /**
   * Asks a DM to interpret the parameter action.  If a DM that associates with the
   * object referred to by the parameter eventInfo can perform the specified action
   * then it should do so and return the response string to report on the action taken.
   * If not, this method should simply return null so that other DiscoverableModule
   * implementations can be tried.
   *
   * @param eventInfo the identification of the source with which users are
   * interacting with
   * @param recipientType the type of recipient that is requesting the action to
   * be performed
   * @param action raw string containing the action and any parameters
   * @return string representing the result of the action, or null if the DM does
   * not handle the specified eventInfo and action
   */
  String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type recipientType, String action);

  /**
   * Asks a DM to interpret the parameter action.  If a DM that associates with the
   * object referred to by the parameter targetId can perform the specified action
   * then it should do so and return the response string to report on the action taken.
   * If not, this method should simply return null so that other DiscoverableModule
   * implementations can be tried.
   *
   * @param sourceId the SourceId with which users are
   * interacting with
   * @param targetId the user with which users are
   * interacting with
   * @param action raw string containing the action and any parameters
   * @return string representing the result of the action, or null if the DM does
   * not handle the specified sourceId and action
   */
  public String handleActorAction(SourceId sourceId, Id targetId, String action);

  /**
   * Based on this DM's registered settings for the input eventTypes, report whether there
   * are any outstanding notifications for the given course, generate them if so.  If it
   * can be determined that the given user has other users that they teach, should generate
   * registration info for those users also
   *
   * @param courseId the pk1 id of the course for which the user being considered is DM-managed
   * @param type is the user context of generation virgin or midstream?
   * @param enabledEvents the set of event types that the course has enabled as notifications
   * @return list of notifications, can be empty or null
   *  
   */
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType type,
      Set<String> enabledEvents);

  /**
   * Some modules may wish to customize/include actions to be taken to facilitate e.g. soft updates.
   * @param eventInfo the notification event info keyed to the notification whose status is being updated
   * @param type the type of the recipient of the notification
   * @param action raw string containing the action, type, and any additional parameters
   * @return result indicative of the action taken, or null if action can't be identified
   */
  Object handleUpdateAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type type, String action);
  
  /**
   * Retrieve a map of event key->DiscoverableModuleSettingEvent where each instance in the keyset
   * represents an event configurable via the Notification UI and each instance in the valueset represents
   * information about presenting the corresponding key's event in the UI.
   * 
   * @return map of event->info
   */
  public Map<String, DiscoverableModuleSettingEvent> getNotificationTypeMap();
  
  /**
   * Retrieve the CourseNavigationApplicationType associated with this Discoverable module's parent tool.
   * 
   * @return a CourseNavigationApplicationType for this Discoverable Module's parent tool 
   */
  public CourseNavigationApplicationType getParentTool();
  
  /**
   * Retrieves a mapping between all settings events and actual DM events.  Many
   * settings events may associate to a single DM event.
   * 
   * @return event->event map
   */
  public Map<String, String> getEventTypeToSettingsEventTypeMap();

  /**
   * Get the appropriate URL for the given source id.  This should include connection to 
   * the target event as well as any user-specific information (e.g. session if encoded as 
   * argument instead of directly in the URL).
   * 
   * @return String URL corresponding to the given source id for displaying to the user
   */
  public String getSourceUrl(SourceId sourceId, Id user, Id course) throws NotificationException;
  
  
  /**
   * Tells generateStartupNotifications whether the user context is virgin or midstream; both
   * values are passed straight through to implementations.
   */
  public enum StartupType
  {
    VIRGIN,
    MIDSTREAM
  }
}
