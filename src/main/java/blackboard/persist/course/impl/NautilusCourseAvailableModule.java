/*
 * Reacts to course availability changes by adding, updating or removing a course-available
 * notification through the internal discovery manager, and describes that notification source to
 * the notification framework. courseAvailabilityUpdated builds an AvailableItem keyed by the
 * course id and the CR / CR_AVAIL pair, then chooses a path: remove when the new course is
 * unavailable, add without a blitz when there is no old course, and otherwise add plus blitz when
 * availability turned on and update when the title changed. Event characteristics are built on
 * first request from loadEvents and kept in a static field shared by all instances. Failures
 * inside the change handler are logged, not rethrown.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleCharacteristics;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NautilusCourseAvailableModule extends BaseDiscoverableModule implements DiscoverableModule,
    CourseAvailableEventHandler
{
  /**
   * Source type used in sourceInfo, in every SourceId built here, and as the key for loading
   * distributor messages.
   */
  public static final String COURSE_AVAILABLE_SOURCE_TYPE = "CR";

  public static final String BUNDLE_NAME = "course";

  private static final NautilusSource sourceInfo = new NautilusSource(COURSE_AVAILABLE_SOURCE_TYPE, "module.name",
      null);

  /**
   * Event key, also used to pick this event's messages out of the map built in loadEvents.
   */
  public static final String COURSE_AVAILABLE_EVENT = "CR_AVAIL";

  /**
   * Stays null until the first getCharacteristics call, which builds it; later calls reuse that
   * object.
   */
  private static DiscoverableModuleCharacteristics _characteristics = null;

  /**
   * Its key "VA" is what handleNotificationAction matches, and loadEvents sets it as the event's
   * default action and lists it in both action arrays.
   */
  private static final NautilusAction VIEW_COURSE_ACTION = new NautilusAction("VA", "action.viewCourse",
      NautilusAction.ActionKind.NAVIGATE);

  @Override
  public DiscoverableModuleCharacteristics getCharacteristics()
  {
    if (_characteristics == null)
    {
      _characteristics = new DiscoverableModuleCharacteristics(loadEvents());
    }
    return _characteristics;
  }

  @Override
  public CourseNavigationApplicationType getParentTool()
  {
    return null;
  }

  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException
  {
    try
    {
      // Any exception from the URL lookup is logged and rethrown as a NotificationException
      // carrying the source id.
      return NautilusUtils.getCourseHomeUrl(courseId);
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error getting source url for content notification: " + sourceId, e);
      throw new NotificationException("Error getting source url for content notification: " + sourceId, e);
    }
  }

  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification)
  {
    // Same recipient set and deletion policy as addNotification and updateNotification use.
    return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
  }

  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  @Override
  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException
  {
    return null;
  }

  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType,
      String action)
  {
    String targetUrl = null;
    // Only the view-course key yields a URL, the empty string; any other key returns null.
    if (action.equals(VIEW_COURSE_ACTION.getActionKey()))
    {
      targetUrl = "";
    }
    return targetUrl;
  }

  @Override
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
  {
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders,
      NotificationActors receivers)
  {
  }

  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
      Set<String> excludeIds)
  {
    return null;
  }

  @Override
  public void courseAvailabilityUpdated(Course newCourse, Course oldCourse)
  {
    String hostName = null;
    // The SourceId is built once, so the add, update and remove paths all address the same
    // notification.
    Id sourcePk1 = newCourse.getId();
    SourceId sourceId = new SourceId(null, sourcePk1, COURSE_AVAILABLE_SOURCE_TYPE, COURSE_AVAILABLE_EVENT);
    try
    {
      InternalDiscoveryManager discoveryManager = InternalDiscoveryManagerFactory.getInstance();

      // Making sure the notification is added to database directly for the immediate
      // blitz processing done right after
      discoveryManager.setUseQueueForAdd(false);

      AvailableItem availableItem = new AvailableItem(sourceId);
      availableItem.setTitle(newCourse.getTitle());
      availableItem.setCourseId(newCourse.getId());
      availableItem.setOriginatorUserId(getOwnerId());
      // Marked as not replaceable and important.
      availableItem.setCanReplace(false);
      availableItem.setImportant(true);

      // An unavailable new course removes the notification whether or not an old course was given.
      if (newCourse.getIsAvailable())
      {
        if (oldCourse != null)
        {
          // Existing courses take the host name from the current request context, and it is passed
          // on to the blitz.
          hostName = ContextManagerFactory.getInstance().getContext().getHostName();
          // Both checks run independently, so old unavailable "Bio" becoming available "Bio 101"
          // first adds the notification with a blitz, then updates it for the new title.
          if (newNotificationRequired(newCourse, oldCourse))
          {
            addNotification(discoveryManager, availableItem, sourcePk1, hostName, false);
          }
          if (updateNotificationRequired(newCourse, oldCourse))
          {
            updateNotification(discoveryManager, availableItem);
          }
        }
        else
        {
          // for newly created course
          hostName = ConfigurationServiceFactory.getInstance().getBbProperties()
              .getProperty("bbconfig.webserver.fullhostname");
          // Passing true skips the blitz, so a newly created course only gets its notification
          // stored, with the host name read from bbconfig.webserver.fullhostname.
          addNotification(discoveryManager, availableItem, sourcePk1, hostName, true);
        }

      }
      else
      {
        // Uses the same SourceId the add path stores under.
        discoveryManager.removeItem(sourceId);
      }
    }
    catch (Exception e)
    {
      String errorMsg = null;
      // A KeyNotFoundException gets its own message; both branches append the new and old course
      // text before logging.
      if (e instanceof KeyNotFoundException)
      {
        errorMsg = "Error in updating course notification due to failure to finding the expected existing notification";
      }
      else
      {
        errorMsg = "Error in adding/updating notification for course availability event";
      }
      // add more info into the exception message
      StringBuilder message = new StringBuilder();
      message.append(errorMsg + ": [");
      message.append("newCourse: " + newCourse);
      message.append("; oldCourse: " + oldCourse);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  private static boolean newNotificationRequired(Course newCourse, Course oldCourse)
  {
    // The caller only reaches here with an available new course, so this is true only when the old
    // course was unavailable: old false, new true gives true; both true gives false.
    return (newCourse.getIsAvailable() && newCourse.getIsAvailable() != oldCourse.getIsAvailable());
  }

  private static boolean updateNotificationRequired(Course newCourse, Course oldCourse)
  {
    // Any title difference between the old and new course triggers an update of the stored
    // notification.
    return (!StringUtil.isEqual(newCourse.getTitle(), oldCourse.getTitle()));
  }

  private static void addNotification(DiscoveryManager discoveryManager, AvailableItem availableItem, Id courseId,
      String hostName, boolean newCourseCreated) throws Exception
  {

    discoveryManager.addAvailableNotification(availableItem, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
    // Blitz runs only for courses that existed before, after the notification has been added.
    if (!newCourseCreated)
    {
      initiateBlitzNotification(courseId, hostName);
    }
  }

  private static void updateNotification(DiscoveryManager discoveryManager, AvailableItem availableItem)
      throws Exception
  {

    discoveryManager.updateAvailableNotification(availableItem, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
  }

  private static void initiateBlitzNotification(Id courseId, String hostName) throws Exception
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(BUNDLE_NAME);
    // The blitz source name is the localized text for key event.CR_AVAIL in the course bundle, and
    // the blitz targets the course by its external id string with the content-and-enrollment data
    // type.
    String sourceName = bundle.getString("event.CR_AVAIL");
    NautilusBlitzConfig blitzConfig = new NautilusBlitzConfig(courseId.toExternalString(),
        InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT.getName(),
        hostName, sourceName, false);
    InternalDiscoveryManagerFactory.getInstance().initiateNotificationBlitz(blitzConfig);
  }

  private static ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
    HashMap<String, List<MessageBolus>> messages = loadDistributorMessages(COURSE_AVAILABLE_SOURCE_TYPE);
    // Registers a single event whose messages come from the CR_AVAIL entry of the distributor map,
    // targeting instructor and student roles, with the view-course action as default and only
    // action.
    events.add(new NautilusEvent(COURSE_AVAILABLE_EVENT, "event.CR_AVAIL", messages
        .get(COURSE_AVAILABLE_EVENT), null, NautilusUtils.getInstructorAndStudentRoles(), null,
        VIEW_COURSE_ACTION, new NautilusAction[] { VIEW_COURSE_ACTION }, new NautilusAction[] { VIEW_COURSE_ACTION },
        null));

    return events;
  }

}
