/*
 * Keeps scheduled notifications in step with course announcements. Add and update events both go
 * through handleAnnouncementUpdateNotification, which builds a SchedulableItem keyed by a SourceId
 * made from the announcement id, "AN" and "AN_AVAIL". It then asks the DiscoveryManager to add
 * that item or update it. Removal deletes the item with that same key, and
 * generateStartupNotifications builds registrations for a course's announcements that are not yet
 * registered. getSourceUrl and handleNotificationAction turn a notification back into a link to
 * the announcement, and the module's single event definition is built once and cached in a static
 * field.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.announcement.service.AnnouncementManager;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleCharacteristics;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NautilusAnnouncementModule extends BaseDiscoverableModule implements DiscoverableModule,
    AnnouncementEventHandler
{

  public static final String ANNOUNCEMENT_SOURCE_TYPE = "AN";

  public static final String BUNDLE_NAME = "announcements";

  public static final String COURSE = "course";

  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.ANNNOUNCEMENTS;

  /**
   * Shared static instance; getSourceInfo hands back this same object on every call.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(ANNOUNCEMENT_SOURCE_TYPE, "module.name",
      PARENT_TOOL);

  // Event types
  private static final String ANNOUNCEMENT_AVAILABLE_EVENT = "AN_AVAIL";

  // Actions
  private static final NautilusAction VIEW_ANNOUNCEMENT_ACTION = new NautilusAction(ANNOUNCEMENT_SOURCE_TYPE,
      "action.viewAnnouncement", NautilusAction.ActionKind.NAVIGATE);

  /**
   * Stays null until the first getCharacteristics call builds it from loadEvents, and is reused
   * after that.
   */
  private static DiscoverableModuleCharacteristics _characteristics = null;

  /**
   * Serves both the added and updated events. Whether it adds or updates depends on whether the
   * DiscoveryManager already holds a notification for this key, not on which event fired. Any
   * exception is logged and swallowed, so callers never see a failure.
   */
  public static void handleAnnouncementUpdateNotification(Announcement announcement)
  {

    Id sourcePk1 = announcement.getId();
    // The first argument is null and the key parts match announcementRemoved and
    // generateStartupNotifications, so all three paths address the same notification.
    SourceId sourceId = new SourceId(null, sourcePk1, ANNOUNCEMENT_SOURCE_TYPE, ANNOUNCEMENT_AVAILABLE_EVENT);

    try {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

      SchedulableItem schedulableItem = new SchedulableItem(sourceId);

      schedulableItem.setTitle(announcement.getTitle());
      schedulableItem.setOriginatorUserId(getOwnerId());
      schedulableItem.setCourseId(announcement.getCourseId());
      schedulableItem.setStartDate(announcement.getRestrictionStartDate());
      schedulableItem.setEndDate(announcement.getRestrictionEndDate());

      schedulableItem.setSourceId(sourceId);
      // The announcement's push-notify flag is passed as the override setting; the startup path
      // does not set it.
      schedulableItem.setOverrideSettings(announcement.getPushNotify());

      // The lookup runs before the type and tool check, so it happens for every announcement,
      // including ones the condition below then ignores.
      SchedulableItem oldNotification = (SchedulableItem) discoveryManager.getNotification(sourceId);

      // When this is false, nothing is added or updated and any existing notification is left as
      // it was.
      if (announcement.getType().equals(Announcement.Type.COURSE)
          && checkToolAvailablity(PARENT_TOOL, announcement.getCourseId())) {
        if (oldNotification == null) {
          discoveryManager.addScheduledNotification(schedulableItem, DiscoverableItem.defaultInstructors,
              DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
        } else {
          discoveryManager.updateScheduledNotification(schedulableItem, DiscoverableItem.defaultInstructors,
              DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
        }
      }
    } catch (Exception e) {

      String errorMsg;

      // A missing key gets its own message so it can be told apart in the log from other
      // add/update failures.
      if (e instanceof KeyNotFoundException) {
        errorMsg = "Error in updating announcement due to failure to find notification for announcement";
      } else {
        errorMsg = "Error in adding/updating notification for announcement";
      }

      StringBuilder message = new StringBuilder();
      message.append(errorMsg + ": [");
      message.append("Announcement: " + announcement);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }

  }

  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException
  {
    try {
      // Rebuilds the announcement Id from the source id string. Any failure is logged and then
      // rethrown, wrapped in a NotificationException.
      Id announcementId = blackboard.persist.Id.generateId(Announcement.DATA_TYPE, sourceId.getSourceIdString());
      return getAnnouncementUrl(announcementId, courseId);
    } catch (Exception e) {
      NautilusToolbox.logError("Error getting source url for announcement notification: " + sourceId, e);
      throw new NotificationException("Error getting source url for announcement notification: " + sourceId, e);
    }
  }

  /**
   * A null announcementId yields an empty individualAnnouncementId parameter, so the URL ends in
   * "&individualAnnouncementId=". courseId must be non-null, or the toExternalString call throws.
   */
  private static String getAnnouncementUrl(Id announcementId, Id courseId)
  {
    String individualAnnouncementId = announcementId == null ? "" : announcementId.toExternalString();
    return "/webapps/blackboard/execute/announcement?method=search&context=mybb&course_id="
        + courseId.toExternalString() + "&individualAnnouncementId=" + individualAnnouncementId;
  }

  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification)
  {
    // Every notification gets the same default instructor senders and learner receivers, whatever
    // its content.
    return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
  }

  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException
  {
    // No actor actions are handled; null is returned for any action.
    return null;
  }

  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType,
      String action)
  {
    // Only the view action key yields a URL; every other key returns null.
    if (action.equals(VIEW_ANNOUNCEMENT_ACTION.getActionKey())) {
      Id announcementId = null;
      try {
        // The source id string may carry further segments after a '|'; only the first is used, so
        // "A|B" is parsed from "A". If parsing fails, announcementId stays null and a URL without
        // an individual id is still returned.
        announcementId = blackboard.persist.Id.generateId(Announcement.DATA_TYPE, eventInfo.getSourceId().split(
            "\\|")[0]);
      } catch (Exception e) {
        NautilusToolbox.logError("Could not retrieve announcement for source id: " + eventInfo.getSourceId(), e);
      }
      return getAnnouncementUrl(announcementId, eventInfo.getCourseId());
    } else {
      return null;
    }
  }

  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId,
      DiscoverableModule.StartupType startupType, Set<String> existingNotifications)
  {
    // Only create announcement notifications if the announcements tool is available
    try {
      // When the tool is disabled this returns null. If the check itself throws, the error is
      // logged and passed to handleError; if that call returns, generation goes on as though the
      // tool were enabled.
      if (!NavigationApplicationUtil.loadIsCourseToolAndSysCourseAppEnabled(CourseNavigationApplicationType.ANNNOUNCEMENTS, courseId)) {
        return null;
      }
    } catch (Exception e) {
      NautilusToolbox.logError("Error in checking announcements tool availablity", e);
      handleError(e, "nautilus.add.notification.generic.error");
    }

    // A VIRGIN startup builds items with addActors false; every other startup type sets it true.
    final boolean addRecipientsForAvailable = (startupType != DiscoverableModule.StartupType.VIRGIN);
    List<NotificationRegistrationInfo> notifications = null;

    // This check runs after the tool check, which has already been given the same course id.
    if (courseId == null || !courseId.getIsSet()) {
      throw new IllegalArgumentException(
          "Invalid course id passed in to generateStartupNotifications in NautilusAnnouncementModule");
    }
    try {
      AnnouncementManager announcementManager = AnnouncementManagerFactory.getInstance();
      Calendar dtSince = null;
      List<ExtendedAnnouncement> announcementList = announcementManager.getAnnouncementsList(courseId, dtSince);

      // A null or empty announcement list makes the method return null rather than an empty list.
      // If every announcement is already registered, an empty list is returned.
      if (announcementList != null && announcementList.size() > 0) {
        notifications = new ArrayList<NotificationRegistrationInfo>();
        for (ExtendedAnnouncement extendedAnnouncement : announcementList) {
          Announcement announcement = extendedAnnouncement.getAnnouncement();

          // only add new notifications if they don't already exist
          if (!existingNotifications.contains(BaseSourceId.getIdAndDataType(announcement.getId()))) {
            // Reached only for announcements whose id-and-data-type key is absent from
            // existingNotifications, so repeated startups do not register duplicates.
            SourceId sourceId = new SourceId(null, announcement.getId(), ANNOUNCEMENT_SOURCE_TYPE,
                ANNOUNCEMENT_AVAILABLE_EVENT);
            SchedulableItem schedulableItem = new SchedulableItem(sourceId);

            schedulableItem.setTitle(announcement.getTitle());
            schedulableItem.setOriginatorUserId(getOwnerId());
            schedulableItem.setCourseId(announcement.getCourseId());
            schedulableItem.setStartDate(announcement.getRestrictionStartDate());
            schedulableItem.setEndDate(announcement.getRestrictionEndDate());
            schedulableItem.setSourceId(sourceId);
            // Unlike the event path, this sets no push-notify override and does not filter by
            // announcement type.
            schedulableItem.setAddActors(addRecipientsForAvailable);

            NotificationActors senders = DiscoverableItem.defaultInstructors;
            NotificationActors receivers = DiscoverableItem.defaultLearners;
            NotificationRegistrationInfo availableNotification = new NotificationRegistrationInfo(schedulableItem,
                senders, receivers);
            notifications.add(availableNotification);
          }
        }
      }
    } catch (PersistenceException pe) {
      // The method still returns whatever was built before the failure: null, or a partial list.
      NautilusToolbox.logError("Error in generateStartupNotifications for Announcement.", pe);
    }

    return notifications;
  }

  /**
   * Intentionally empty; this module takes no action when told an item changed.
   */
  @Override
  public void updateNotification(final SimpleNotificationItem oldItem, final SimpleNotificationItem newItem)
  {
  }

  /**
   * Intentionally empty; no resend happens for announcement notifications.
   */
  @Override
  public void resendNewNotification(final SimpleNotificationItem notification, final NotificationActors senders,
      final NotificationActors receivers)
  {
  }

  @Override
  public void announcementUpdated(Announcement announcement)
  {
    handleAnnouncementUpdateNotification(announcement);
  }

  @Override
  public void announcementAdded(Announcement announcement)
  {
    handleAnnouncementUpdateNotification(announcement);
  }

  @Override
  public void announcementRemoved(Id announcementId)
  {
    // Uses the same four-part key as the add path, so it targets the notification created there.
    // Failures are logged and not rethrown.
    SourceId sourceId = new SourceId(null, announcementId, ANNOUNCEMENT_SOURCE_TYPE, ANNOUNCEMENT_AVAILABLE_EVENT);
    try {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      discoveryManager.removeItem(sourceId);
    } catch (Exception e) {

      StringBuilder message = new StringBuilder();
      message.append("Error removing notification for deleted announcement : [");
      message.append("announcementId: " + announcementId.toExternalString());
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }

  }

  @Override
  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  @Override
  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  @Override
  public DiscoverableModuleCharacteristics getCharacteristics()
  {
    // Built on first use and then reused, so every later call returns the same characteristics
    // object.
    if (_characteristics == null) {
      _characteristics = new DiscoverableModuleCharacteristics(loadEvents());
    }
    return _characteristics;
  }

  /*
   * For now, we only have one event.
   */
  private static ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // Distributor messages are looked up by event type; the result is indexed below with the
    // single event code.
    HashMap<String, List<MessageBolus>> messages = loadDistributorMessages(ANNOUNCEMENT_SOURCE_TYPE);

    // Defines the single AN_AVAIL event for instructor and student roles. The view action is its
    // default action and is also the only entry in both action arrays.
    events.add(new NautilusEvent(ANNOUNCEMENT_AVAILABLE_EVENT, "event." + ANNOUNCEMENT_AVAILABLE_EVENT, messages
        .get(ANNOUNCEMENT_AVAILABLE_EVENT), getEmailDigestMessage(ANNOUNCEMENT_SOURCE_TYPE,
        ANNOUNCEMENT_AVAILABLE_EVENT), NautilusUtils.getInstructorAndStudentRoles(), null, VIEW_ANNOUNCEMENT_ACTION,
        new NautilusAction[] {VIEW_ANNOUNCEMENT_ACTION}, new NautilusAction[] {VIEW_ANNOUNCEMENT_ACTION}, null));

    return events;
  }

}
