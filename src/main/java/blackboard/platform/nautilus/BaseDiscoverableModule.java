package blackboard.platform.nautilus;

import blackboard.base.InitializationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An implementation of the DiscoverableModule which uses the DiscoverableModuleCharacteristics bean as its
 * source for most of the data required to meet the contract
 *
 */
public abstract class BaseDiscoverableModule implements DiscoverableModule
{
  protected static final String BASE_ADD_NOTIFICATION_ERROR_MSG_KEY = "nautilus.add.notification.generic.error";
  protected static final String BASE_UPDATE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.update.notification.generic.error";
  private static final String DISTRIBUTOR_PREFIX = "nautilus.distribution";
  private static final String EMAIL_DIGEST_PREFIX = "nautilus.emailDigest";

  /**
   * To be implemented in derived classes to return the DiscoverableModuleCharacteristics for this module. The @link
   * BaseDiscoverableModule class will then use this object to return all of the required metadata.  However, individual
   * module entities can still implement whatever they want to handle the storage of information (e.g. nbGrade).
   */
  public abstract DiscoverableModuleCharacteristics getCharacteristics();

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getBaseSourceId(blackboard.platform .nautilus.SimpleNotificationItem)
   */
  @Override
  public BaseSourceId getBaseSourceId(SimpleNotificationItem notification)
  {
    BaseSourceId baseSourceId = null;
    Id parentId = null;
    Id sourceId = null;
    Id contentId = null;

    // Get the source information for this module.
    String sourceType = getSourceInfo().getType();

    if (notification != null)
    {
      // An attempt with its outcome definition takes precedence: the definition becomes the parent
      // and the attempt the source, and any content id is ignored.
      if (notification.getAttemptId() != null && notification.getOutcomeDefinitionId() != null)
      {
        parentId = notification.getOutcomeDefinitionId();
        sourceId = notification.getAttemptId();
      }
      else
      {
        // Without an attempt, both the outcome definition and the content id must be present, or
        // no source id is built.
        if (notification.getOutcomeDefinitionId() != null && notification.getContentId() != null)
        {
          sourceId = notification.getOutcomeDefinitionId();
          contentId = notification.getContentId();
        }
      }

      // Returns null when neither pattern matched or the chosen id is not set, since the
      // BaseSourceId constructor would throw on an unset source id.
      if (sourceId != null && sourceId.getIsSet())
      {
        baseSourceId = new BaseSourceId(parentId, sourceId, sourceType, contentId);
      }
    }
    return baseSourceId;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getAllMessageMap()
   */
  @Override
  public Map<String, Map<String, SimpleMessage>> getAllMessageMap()
  {
    // Fetch the message subjects and bodies from the metadata in the characteristics
    // object, and load them into the nautilus resource bundle by resource key
    Map<String, Map<String, SimpleMessage>> messageKeyMap = getCharacteristics().getMessages();

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());

    Map<String, Map<String, SimpleMessage>> localizedMessageMap = new HashMap<String, Map<String, SimpleMessage>>();

    // Only method keys with a non-empty event map appear in the result, and null templates are
    // skipped, so callers may find fewer entries than the characteristics declare.
    for (String methodKey : messageKeyMap.keySet())
    {
      Map<String, SimpleMessage> eventMap = messageKeyMap.get(methodKey);

      if (eventMap != null && eventMap.size() > 0)
      {
        Map<String, SimpleMessage> localizedEventMap = new HashMap<String, SimpleMessage>();
        localizedMessageMap.put(methodKey, localizedEventMap);

        for (String eventType : eventMap.keySet())
        {
          SimpleMessage templateMessage = eventMap.get(eventType);
          if (templateMessage != null)
          {
            String bodyResource = templateMessage.getBody();
            String subjectResource = templateMessage.getSubject();
            
            // A missing body or subject resource becomes an empty string rather than a bundle
            // lookup.
            String localizedBody = bodyResource == null ? "" : bundle.getString(bodyResource);
            String localizedSubject = subjectResource == null ? "" : bundle.getString(templateMessage.getSubject());

            SimpleMessage localizedMessage = new SimpleMessage(localizedSubject, localizedBody);
            localizedEventMap.put(eventType, localizedMessage);
          }
        }
      }

    }

    return localizedMessageMap;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getEvents()
   */
  @Override
  public List<NautilusEvent> getEvents()
  {
    return getCharacteristics().getEvents();
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getEventTypeToSettingsEventTypeMap()
   */
  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return getCharacteristics().getSettingsEvents();
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getAllDigestMessageMap()
   */
  @Override
  public Map<String, SimpleMessage> getAllDigestMessageMap()
  {
    // Fetch the message bodies from the metadata in the characteristics
    // object, and load them into the nautilus resource bundle by resource key
    Map<String, SimpleMessage> eventMap = getCharacteristics().getEmailDigestMessages();

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());

    Map<String, SimpleMessage> localizedMessageMap = new HashMap<String, SimpleMessage>();

    if (eventMap != null && eventMap.size() > 0)
    {
      for (String eventType : eventMap.keySet())
      {
        SimpleMessage templateMessage = eventMap.get(eventType);
        if (templateMessage != null)
        {
          SimpleMessage localizedMessage = new SimpleMessage();
          // Unlike the full message map, the body key is looked up without a null check, and the
          // message carries only a "body" attribute.
          localizedMessage.setAttribute("body", bundle.getString(templateMessage.getBody()));
          localizedMessageMap.put(eventType, localizedMessage);
        }
      }
    }

    return localizedMessageMap;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#handleUpdateAction(blackboard.platform. nautilus.NotificationEventInfo, blackboard.platform.nautilus.internal.NotificationItemRecipient.Type, java.lang.String)
   */
  @Override
  public Object handleUpdateAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action)
  {
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getNotificationTypeMap()
   */
  @Override
  public Map<String, DiscoverableModuleSettingEvent> getNotificationTypeMap()
  {
    // Fetch the message name keys and the applicable roles from the metadata in
    // the characteristics object, and load them into the DiscoverableModuleSettingEvent
    // object by resource key
    Map<String, String> nameKeyMap = getCharacteristics().getEventSettingNames();
    Map<String, Set<CourseMembership.Role>> applicableRolesMap = getCharacteristics().getSettingsRoles();

    Map<String, DiscoverableModuleSettingEvent> localizedNotificationTypeMap = new HashMap<String, DiscoverableModuleSettingEvent>();

    if (nameKeyMap != null && nameKeyMap.size() > 0)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());
      CourseNavigationApplicationType parentTool = getParentTool();

      for (String eventType : nameKeyMap.keySet())
      {
        String nameKey = nameKeyMap.get(eventType);
        
        // Events with an empty name key are left out of the result. The roles for an event may be
        // null if the roles map has no entry for it.
        if (StringUtil.notEmpty(nameKey))
        {
          String localizedName = bundle.getString(nameKey);
          DiscoverableModuleSettingEvent event = new DiscoverableModuleSettingEvent(localizedName, parentTool, 
              applicableRolesMap.get(eventType));
          localizedNotificationTypeMap.put(eventType, event);
        }
      }
    }

    return localizedNotificationTypeMap;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#isOutcomeDefinitionCategory(java.lang .String)
   */
  @Override
  public boolean isOutcomeDefinitionCategory(String categoryName)
  {
    return false;
  }

  protected static String getLocalizedString(String msgKey)
  {
    return BundleManagerFactory.getInstance().getBundle("nautilus").getString(msgKey);
  }

  /**
   * Always throws. A NotificationException passes through unchanged so it is not wrapped twice;
   * anything else is wrapped with the localized message for messageKey.
   */
  protected static void handleError(Exception e, String messageKey) throws NotificationException
  {
    if (e instanceof NotificationException)
    {
      throw (NotificationException) e;
    }
      throw new NotificationException(getLocalizedString(messageKey), e);
  }
  
  /**
   * Returns the id of the user in the current context.
   * 
   * @return owner user Id
   */
  protected static Id getOwnerId()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    Id userId = ctx.getUserId();
    return userId;
  }

  protected static boolean checkToolAvailablity(CourseNavigationApplicationType appType, Id courseId)
  {
    try
    {
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      
      // A system-level course reports false without consulting navigation settings.
      if (course.getServiceLevelType() == Course.ServiceLevel.SYSTEM)
      {
        // Tools are never reported as available for system-level courses.
        return false;
      }
      else
      {
        return NavigationApplicationUtil.loadIsCourseToolAndSysAppEnabled(appType, course.getId(), course.getServiceLevelType());
      }
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error in checking content tool availablity", e);
      throw new NotificationException(getLocalizedString(BASE_ADD_NOTIFICATION_ERROR_MSG_KEY), e);
    }
  }

  /**
   * Looks up the email digest message resource for the passed source and event in nautilus.properties and wraps it
   * in a SimpleMessage as its body. If no entry is present, returns null.
   * 
   * @param sourceKey DiscoverableModuleInfo key identifying the type of the source.
   * @param eventKey event to look for.
   * @return a SimpleMessage object.
   */
  protected static SimpleMessage getEmailDigestMessage(String sourceKey, String eventKey)
  {
    SimpleMessage digestMessage = null;
    try
    {
      Properties props = NautilusToolbox.getNautilusProperties();
      // The lookup key is "nautilus.emailDigest.<sourceKey>.<eventKey>"; the stored value is a
      // resource key, not localized text.
      String messageResource = props.getProperty(EMAIL_DIGEST_PREFIX + "." + sourceKey + "." + eventKey);
      if (messageResource != null)
      {
        digestMessage = new SimpleMessage(null, messageResource);
      }
      return digestMessage;
    }
    catch (InitializationException e)
    {
      String msg = "Could not load distribution messages for source: [" + sourceKey + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg);
    }
  }
  
  /**
   * Looks in the nautilus.properties file for entries for the module
   * identified by the passed sourceKey. If there are any entries, create
   * the list of distributor messages and add it to the 
   * overall Map returned, by event type, for the sourceKey.
   * 
   * @param sourceKey DiscoverableModuleInfo key identifying the type of
   * the source produces.  For example, nautilus.dueDate.
   */
  protected static HashMap<String, List<MessageBolus>> loadDistributorMessages(String sourceKey)
  {
    HashMap<String, List<MessageBolus>> messages = new HashMap<String, List<MessageBolus>>();
    try
    {
      Properties props = NautilusToolbox.getNautilusProperties();
      for (Object keyObj: props.keySet())
      {
        String key = (String) keyObj;
        // Plain prefix match, so a sourceKey that is a prefix of another source key also picks up
        // that source's entries.
        if (key.startsWith(DISTRIBUTOR_PREFIX + "." + sourceKey) )
        {
          try
          {
            // Expects six or more dot-separated parts: two prefix parts, the source key, then
            // event, distributor and attribute, as in "nautilus.distribution.src.evt.dist.attr". A
            // source key containing a dot shifts these positions.
            String[] parts = key.split("\\.");
            String event = parts[3];
            String distributor = parts[4];
            String attribute = parts[5];
            String resource = props.getProperty(key);
            
            List<MessageBolus> bolusList = messages.get(event);
            if (bolusList == null)
            {
              bolusList = new ArrayList<MessageBolus>();
              messages.put(event, bolusList);
            }
            SimpleMessage message = null;
            // One message per distributor per event: later attributes for the same distributor are
            // added to the message already in the list.
            for (MessageBolus currentBolus: bolusList)
            {
              if (currentBolus.getDistributorKey().equals(distributor))
              {
                message = currentBolus.getMessage();
                break;
              }
            }
            if (message == null)
            {
              message = new SimpleMessage();
              bolusList.add(new MessageBolus(distributor, message));
            }
            message.setAttribute(attribute, resource);
          }
          catch (Exception e)
          {
            // If a malformed value appears in the properties file, then
            // this exception should eb caught for that entry, so remaining
            // entries are still parsed.
            NautilusToolbox.logError("Error parsing distribution property: " + key, e);
          }
        }
      }
      return messages;
    }
    catch (InitializationException e)
    {
      String msg = "Could not load distribution messages for source: [" + sourceKey + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg);
    }
  }

  /**
   * Returns an entitlement to use when distributing due notifications. The role returned is sensitive to whether the
   * due date has already passed.
   * 
   * @param dueDate
   *          the due date to check
   * @return the appropriate entitlment
   */
  protected static NotificationActors getSendersForDueEvent(Calendar dueDate)
  {
    // A due date already in the past yields unprocessed instructor recipients; a date now or in
    // the future yields neutered ones.
    return dueDate.before(Calendar.getInstance()) ? DiscoverableItem.defaultInstructors : DiscoverableItem.defaultInstructorsNeuter;
  }
}
