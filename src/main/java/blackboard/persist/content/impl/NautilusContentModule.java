/*
 * Feeds course content into the notification system: updated content gets a CO_AVAIL notification
 * scheduled, refreshed or removed, removed content has it removed, and course startup registers
 * notifications for existing content. The constructor builds a static set of content handler
 * handles, built-in types plus those listed by content provider extensions, and
 * generateStartupNotifications uses that set to pick which content to register. Each notification
 * is keyed by a SourceId built from the content Id, the "CO" source type and the CO_AVAIL event,
 * so update and remove calls address the same item. Selecting a notification maps the VA action to
 * the content's view page.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.NautilusContentProvider;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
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
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NautilusContentModule extends BaseDiscoverableModule implements DiscoverableModule, ContentEventHandler
{
//SourceId configurations
   public static final String CONTENT_SOURCE_TYPE = "CO";
   public static final String BUNDLE_NAME = "content";   
   public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.CONTENT_AREA;

//discoverable module configurations
   private static final NautilusSource sourceInfo =
      new NautilusSource(CONTENT_SOURCE_TYPE, "module.name", PARENT_TOOL);

   /**
    * The only event this module posts; loadEvents registers it and every SourceId built here uses
    * it.
    */
   private static final String         CONTENT_AVAILABLE_EVENT = "CO_AVAIL";

   //actions
   private static final NautilusAction VIEW_CONTENT_ACTION = new NautilusAction("VA", "action.viewContent", NautilusAction.ActionKind.NAVIGATE);

   /**
    * Static and shared by every instance; filled by the first constructor call and read by
    * generateStartupNotifications.
    */
   private static Set<String>          _contentHandlers        = null;

   /**
    * Built on the first getCharacteristics call and reused afterwards.
    */
   private static DiscoverableModuleCharacteristics _characteristics = null;

   //To look up all extension points from the registry in order to get specific type from extension
   public NautilusContentModule()
   {
      // Only the first instance fills the set; later instances reuse it, so providers registered
      // after that point are not picked up.
      if (_contentHandlers == null)
      {
         _contentHandlers = new HashSet<String>();
         // Built-in content types
         _contentHandlers.add(ContentHandlerInfo.Audio.getHandle());
         _contentHandlers.add(ContentHandlerInfo.BlankPage.getHandle());
         _contentHandlers.add(ContentHandlerInfo.ExternalLink.getHandle());
         _contentHandlers.add(ContentHandlerInfo.Image.getHandle());
         _contentHandlers.add(ContentHandlerInfo.Item.getHandle());
         _contentHandlers.add(ContentHandlerInfo.LearningUnit.getHandle());
         _contentHandlers.add(ContentHandlerInfo.LessonPlan.getHandle());
         _contentHandlers.add(ContentHandlerInfo.Syllabus.getHandle());
         _contentHandlers.add(ContentHandlerInfo.Video.getHandle());

         // provided by other known modules
         @SuppressWarnings("unchecked")
         Collection<NautilusContentProvider> contentProviders = (Collection<NautilusContentProvider>) ExtensionRegistryFactory
            .getInstance().getExtensions("blackboard.platform.nautilusContentProvider");

         // Providers whose getContentHandlers returns null are skipped; the others add their
         // handles, and the set drops duplicates.
         for (NautilusContentProvider contentProvider : contentProviders)
         {
            List<String> contentHandlers = contentProvider.getContentHandlers();

            if (contentHandlers != null)
            {
               _contentHandlers.addAll(contentProvider.getContentHandlers());
            }
         }
      }
   }

   @Override
   public void contentUpdated(Content content)
   {
      
      Id sourcePk1 = content.getId();
      // Same key shape as contentRemoved and generateStartupNotifications build, so all three
      // address one notification per content item.
      SourceId sourceId = new SourceId(null, sourcePk1, CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT);
      
      try
      {
         // When the content area tool is not available in the course, nothing is added, updated or
         // removed.
         if (!checkToolAvailablity(PARENT_TOOL, content.getCourseId()))
         {
            // Nothing to do, Content tool is not available
            return;
         }
         DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
         SchedulableItem item = new SchedulableItem(sourceId);
         item.setTitle(content.getTitle());
         item.setOriginatorUserId(getOwnerId());
         item.setCourseId(content.getCourseId());
         item.setContentId(content.getId());
         
         // Start and end dates are carried over so the scheduled notification follows the
         // content's date window.
         item.setStartDate(content.getStartDate());
         item.setEndDate(content.getEndDate());
         
         item.setContentId(content.getId());
         
         // Available content gets its notification created or refreshed; unavailable content has
         // it removed, so toggling availability adds and removes it.
         if(content.getIsAvailable())
         {
            // Whether a notification already exists under this key decides between add and update;
            // the result is cast to SchedulableItem.
            SchedulableItem oldNotification =(SchedulableItem) discoveryManager.getNotification(sourceId);
            if (oldNotification == null)
            {
               discoveryManager.addScheduledNotification(item, 
                     DiscoverableItem.defaultInstructors, 
                     DiscoverableItem.defaultLearners, 
                     DiscoverableItem.RecipientDeletionPolicy.NONE);
            }
            else
            {
               discoveryManager.updateScheduledNotification(item, 
                     DiscoverableItem.defaultInstructors, 
                     DiscoverableItem.defaultLearners, 
                     DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
            }
         }
         else
         {
            discoveryManager.removeItem(sourceId);
         }

      }
      catch (Exception e)
      {
        
         // Exceptions are logged rather than rethrown, so a notification failure does not reach
         // the caller that reported the content update.
         String errorMsg;
         
         // A KeyNotFoundException gets its own message; every other exception shares the generic
         // one.
         if (e instanceof KeyNotFoundException)
         {
            errorMsg = "Error in updating content due to failure to find notification for content";
         }
         else
         {
            errorMsg = "Error in adding/updating notification for added/updated content";
         }
         
         StringBuilder message = new StringBuilder();
         message.append(errorMsg + ": [");
         message.append("content: " + content);
         message.append("]");
         NautilusToolbox.logError(message.toString(), e);      
         
      }
      
      
   }

   @Override
   public void contentRemoved(Content content)
   {
      
      Id sourcePk1 = content.getId();
      SourceId sourceId = new SourceId(null, sourcePk1, CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT);
      try
      {
         DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
         // Removes by key regardless of tool availability or content state; failures are only
         // logged.
         discoveryManager.removeItem(sourceId);
      }
      catch (Exception e)
      {
         StringBuilder message = new StringBuilder();
         message.append("Error removing notifications for deleted content item: [");
         message.append("content: " + content);
         message.append("]");
         NautilusToolbox.logError(message.toString(), e);
      }
   }

   @Override
   public DiscoverableModuleCharacteristics getCharacteristics()
   {
      if (_characteristics == null)
      {
         // Events come from loadEvents, and the result is cached in the static field for every
         // later call.
         _characteristics = new DiscoverableModuleCharacteristics(loadEvents());
      }
      return _characteristics;
   }

   @Override
   public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException
   {
      // Always asks for the frameset-wrapped URL; the course id comes from the caller and the
      // content id from the SourceId.
      return getContentUrl(sourceId.getContentId(), courseId, true);
   }

   @Override
   public CourseNavigationApplicationType getParentTool()
   {
      return PARENT_TOOL;
   }

   @Override
   public NotificationItemComposite getRecipients(NotificationItem notification)
   {   	
      // Recipients are the default instructors as senders and default learners as receivers, with
      // the NONE deletion policy, matching contentUpdated.
      return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors,
            DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
   }

   @Override
   public NautilusSource getSourceInfo()
   {
      return sourceInfo;
   }

   @Override
   public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException
   {
      //Not required
      return null;
   }

   @Override
   public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action)
   {   
      String url = null;
      
      // Only the VA action yields a URL; any other action returns null. Unlike getSourceUrl, this
      // path is not wrapped in the portal frameset and puts content_id before course_id.
      if (action.equals(VIEW_CONTENT_ACTION.getActionKey()))
      {
      	// If we ever modify the above getContentUrl(), we have to modify this too
	    url = "/webapps/blackboard/execute/displayIndividualContent?mode=view&content_id="
	    + eventInfo.getCourseContentId().toExternalString() + "&course_id=" + eventInfo.getCourseId().toExternalString();
      }
      
      return url;
   }

   @Override
   public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
         Set<String> existingNotifications)
   {
      // A VIRGIN startup builds items with setAddActors(false); every other startup type passes
      // true.
      boolean addRecipientsForAvailable = true;
      if (startupType == StartupType.VIRGIN)
      {
         addRecipientsForAvailable = false;
      }

      List<NotificationRegistrationInfo> notifications = null;

      // A null or unset course id is the only case that throws; otherwise the method returns null
      // when the tool is unavailable, no content matches, or a PersistenceException was logged.
      if (courseId != null && courseId.getIsSet())
      {
         try
         {
            // Returns null rather than an empty list, so callers must allow for null.
            if (!checkToolAvailablity(PARENT_TOOL, courseId))
            {
               // Nothing to do, Content tool is not available in this course
               return null;
            }

            // Register available content
            CourseContentManager courseContentManager = CourseContentManagerFactory.getInstance();
            // Only content whose handler is in _contentHandlers is fetched, so handler types
            // missing from the set never get startup notifications.
            Map<Id, Content> contentMap = courseContentManager.getCourseContent(courseId, _contentHandlers, true, false);
            // With no matching content the list stays null, so null also means nothing to
            // register.
            if (contentMap != null && contentMap.size() > 0)
            {
               notifications = new ArrayList<NotificationRegistrationInfo>();

               for (Id id : contentMap.keySet())
               {
                  // existingNotifications holds id-and-data-type strings; content that already has
                  // a notification is skipped, so repeated startups do not register it twice.
                  if (!existingNotifications.contains(BaseSourceId.getIdAndDataType(id)))
                  {
                     Content content = contentMap.get(id);

                     SourceId sourceId = new SourceId(null, content.getId(), CONTENT_SOURCE_TYPE,
                        CONTENT_AVAILABLE_EVENT);
                     SchedulableItem item = new SchedulableItem(sourceId);
                     item.setTitle(content.getTitle());
                     item.setOriginatorUserId(getOwnerId());
                     item.setCourseId(content.getCourseId());
                     item.setContentId(content.getId());

                     item.setStartDate(content.getStartDate());
                     item.setEndDate(content.getEndDate());

                     item.setContentId(content.getId());
                     item.setAddActors(addRecipientsForAvailable);

                     NotificationActors senders = DiscoverableItem.defaultInstructors;
                     NotificationActors receivers = DiscoverableItem.defaultLearners;

                     // Each new entry pairs the item with default instructors as senders and
                     // default learners as receivers, the same actors contentUpdated uses.
                     NotificationRegistrationInfo availableNotification = new NotificationRegistrationInfo(item,
                        senders, receivers);
                     notifications.add(availableNotification);
                  }
               }
            }
         }
         catch (PersistenceException pe)
         {
            NautilusToolbox.logError("Error in generateStartupNotifications for Content.", pe);
         }

         return notifications;
      }
      else
      {
         throw new IllegalArgumentException(
            "Invalid course id passed in to generateStartupNotifications in NautilusContentModule");
      }
   }

   @Override
   public String getResourceBundleForNautilusMessages()
   {
      return BUNDLE_NAME;
   }

   @Override
   public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
   {    
      //Not required
   }

	@Override
	public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders,
			NotificationActors receivers) {
		
      //Not required		
	}
	
	/**
	 * Returns the view URL of a content item, optionally wrapped in the portal frameset.
	 */
	private static String getContentUrl(Id contentId, Id courseId, boolean frameset) {
		// Builds the view path with course_id first; when frameset is true, that whole path is
		// URL-encoded into the url parameter of /webapps/portal/frameset.jsp, followed by
		// &disable_promiscuous_decodes=true.
		String assessmentUrl = "/webapps/blackboard/execute/displayIndividualContent?" + "course_id" + "="
				+ courseId.toExternalString() + "&content_id=" + contentId.toExternalString() + "&mode=view";
		
		if (frameset) {
			assessmentUrl = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(assessmentUrl) + "&" +
	            "disable_promiscuous_decodes" + "=" + "true";
		}
		return assessmentUrl;
	}

   private static ArrayList<NautilusEvent> loadEvents()
   {
      ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

      // Populate the list of events posted by this distributor. Currently,
      // there's only 1. Then add each event to the list.
      HashMap<String, List<MessageBolus>> messages = loadDistributorMessages(CONTENT_SOURCE_TYPE);
      // Pairs the CO_AVAIL event with its "CO" distributor messages and email digest message, the
      // instructor and student roles, and VIEW_CONTENT_ACTION as the single action in the default
      // slot and both action arrays.
      events.add(new NautilusEvent(CONTENT_AVAILABLE_EVENT, "event.CO_AVAIL", messages.get(CONTENT_AVAILABLE_EVENT),
         getEmailDigestMessage(CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT), NautilusUtils
            .getInstructorAndStudentRoles(), null, VIEW_CONTENT_ACTION, new NautilusAction[] { VIEW_CONTENT_ACTION },
         new NautilusAction[] { VIEW_CONTENT_ACTION }, null));

      return events;
   }

}
