package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseMembership.Role;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.EmailSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.SmsSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.T2vSettingValue;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.NonEventMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.SettingLevel;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  This is a utility class to return Notification Method and General settings after
 *  apply data model.  Data model includes any settings to be saved within the system
 *  while some runtime settings are only available when specific data is requested.
 *  In most cases this is information that can come from only one source.
 */
public class NotificationSettingsHelper 
{
	// DAOs for database interaction
	private static NotificationMethodSettingsDAO _methodSettingsDao = new NotificationMethodSettingsDAO();
	private static NotificationGeneralSettingsDAO _generalSettingsDao = new NotificationGeneralSettingsDAO();
	
	// Message keys
	private static final String INVALID_ATTRIBUTE_NAME_ERROR = "nautilus.general.settings.invalid.attribute.name";
	private static final String INVALID_COURSE_MEMBER_ERROR = "nautilus.method.settings.invalid.course.user";
	private static final String FAILED_TO_SAVE_ERROR = "nautilus.settings.failed.to.save";
	
	// Map of event types that are user specific and are used often.
	private static Map<String, String> _alwaysAvailableEventTypes = null;
	
	// Map of event types that translate into something in the DB
	private static Map<String, Map<String, String>> _sourceTypeToEventTypeTranslationMap = null;
	
	static
	{
		// Both lookup maps are read once when the class loads and are shared by all instances.
		_alwaysAvailableEventTypes = NotificationMethodSetting.getAlwaysAvailableEventTypes();
		_sourceTypeToEventTypeTranslationMap = DiscoverableModuleFactory.getEventTypeToSettingsEventTypeMap();
	}
	
	// Internal class members
	private final Map<String, Map<String, Map<String, Map<String, NotificationMethodSetting>>>> _methodSettings = 
		new HashMap<String, Map<String, Map<String, Map<String, NotificationMethodSetting>>>>();
	private Map<String, Map<String, DiscoverableModuleSettingEvent>> _localizedMethodNameMap;
	private boolean _inherit;
	private SettingLevel _settingLevel;
	private ContextType _contextType;
	private Id _userId;
	private Id _courseId;
	private Set<Role> _applicableRoles;
	

	/**
	 * This method loads and returns a Map of Method settings for a specific context 
	 * type: system course, system organization, or organization.  Each then has the 
	 * Source Type, Event Type and Method Type available in a Map for quick access to 
	 * the NotificationMethodSetting for a specific use case.  The retrieval of settings 
	 * can be limited to just a specific context type and adhere to a specific setting level.
	 * 
	 * @param contextType
	 * @param settingLevel
	 * @param userId if settingLevel is USER_CONTEXT_GLOBAL or USER_CONTEXT_SPECIFIC
	 * @param courseId if settingLevel is USER_CONTEXT_SPECIFIC
	 * @param applicableRoles if this is a request to get the subnav detail pages, NULL otherwise
	 * @return the source type to event type to method type map for the context type, or null if none
	 */
	public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(ContextType contextType,
			SettingLevel settingLevel, Id userId, Id courseId, Set<Role> applicableRoles)
	{
		NautilusToolbox.assertNotNull(contextType, "contextType");
		NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
		
		// Clear the internal member variables for a fresh run
		_localizedMethodNameMap = null;
		// Instance state is reset on every call, so one helper must not be used by two threads at
		// once.
		_methodSettings.clear();
		_inherit = false;
		_contextType = contextType;
		_settingLevel = settingLevel;
		_userId = userId;
		_courseId = courseId;
		_applicableRoles = applicableRoles;
		
		// Load the settings for this context ad setting level
		if (settingLevel.equals(SettingLevel.ADMIN))
		{
			// Load the method settings at the admin settings level
			loadAdminMethodsSettings();
		}
		else if (settingLevel.equals(SettingLevel.USER_CONTEXT_SPECIFIC))
		{
			// Load the method settings for a user at the course sub-nav level
			loadUserSpecificMethodSettings();
		}
		
		// Now get the settings Map for the requested calling context type
		Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeToEventTypeMap = 
			_methodSettings.get(contextType.getMappingKey());
		
		// Null when nothing was loaded for the context, for example a course guest or a setting
		// level other than ADMIN and USER_CONTEXT_SPECIFIC.
		return sourceTypeToEventTypeMap;
	}
	
	/**
	 * This method sets up the loading and application of a user's course specific method settings.
	 * Course specific means they are only applied within the context of a single course. I.e. 
	 * course or org calendar, tasks, forums, etc. 
	 */
	private void loadUserSpecificMethodSettings()
	{
		NautilusToolbox.assertParam(Id.isValid(_userId), "userId", "Invalid user id");
		NautilusToolbox.assertParam(Id.isValid(_courseId), "courseId", "Invalid course id");
		
		// We only want to return a valid list if this is a course specific call for this user in a course.
		if (isAvailableToCourseRole(_userId, _courseId))
		{
			// Load and then apply the settings like a user with global settings would have happen
			loadAndPopulateMethodSettings(_contextType, SettingLevel.USER_CONTEXT_SPECIFIC, _userId, _courseId);
			
			// If there is nothing here then we inherit from the admin level
			if (_methodSettings.size() == 0)
			{
				// Load admin settings and set the inheritance flag so that all Ids are set to NULLs when added to the map
				_inherit = true;
				// _inherit must be set before loading so userHasAccess nulls the id of every
				// inherited admin setting it accepts.
				loadAdminMethodsSettings();
			}
		}
		else
		{
			// Log that we got a null because this is a non-course member
			NautilusToolbox.logInfo("Returned null list of Course/Org Specific settings for Course Guest user with user id: "
				+ _userId.toExternalString() + ", course id: " + _courseId.toExternalString());
		}
	}
	
	/**
	 * This method is used to quickly determine if a user is a member of a course and therefore can 
	 * access course specific settings.  They must have a role in the course for the operation.
	 * 
	 * @param userId 
	 * @param courseId
	 * @return true if the user has an applicable role in the course, false otherwise
	 */
	private static boolean isAvailableToCourseRole(Id userId, Id courseId)
	{
		boolean isAvailable = false;
		
		try
		{
			// Only return a non-null settings Map for users who have valid roles in the course
			CourseMembership member = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
			// A missing membership or a guest role both mean no course specific settings.
			isAvailable = member != null && !RoleUtil.isGuestRole(member.getRole());
		}
		catch (KeyNotFoundException knfe)
		{
			// when thrown, leave the flag as false
		}
		catch (PersistenceException pe)
		{
			// Log error
			NautilusToolbox.logError("Failed to find course membership for userId=" 
				+ userId.toExternalString() + ", and courseId=" + courseId.toExternalString(), pe);
			
			// Throw custom exception, rethrowing for now
			String message = getLocalizedString(INVALID_COURSE_MEMBER_ERROR, 
				new String[] {userId.toExternalString(), courseId.toExternalString()});
			// Lookup failures other than a missing key are logged and raised as a
			// NotificationException with a localized message.
			throw new NotificationException(message, pe);
		}
		
		return isAvailable;
	}
	

	/**
	 * This method will load the method settings for a specific setting level and if there are any 
	 * then they will be applied.
	 * 
	 * @param contextType
	 * @param settingLevel
	 * @param userId
	 * @param courseId
	 */
	private void loadAndPopulateMethodSettings(ContextType contextType, SettingLevel settingLevel, Id userId, Id courseId)
	{
		List<NotificationMethodSetting> methodSettingsList = 
			loadMethodsSettings(contextType, settingLevel, userId, courseId);
		
		if (methodSettingsList != null && methodSettingsList.size() > 0)
		{
			// We have list of settings which we have to examine and assemble them in hierarchy
			_localizedMethodNameMap = DiscoverableModuleFactory.getSourceTypeToNotificationTypeMap();	
			
			// Add the default setting map for the entries not used for event notifications	
			_localizedMethodNameMap.put("ZZ", 
				NotificationMethodSetting.getLocalizedEventMapForNonEventSettings());
			
			for (NotificationMethodSetting setting : methodSettingsList)
			{
				if (userHasAccess(setting))
				{
					addToMethodsMap(setting);
				}
			}
		}
	}
	
	/**
	 * Loads and applies the admin level method settings and fills in the defaults.
	 * This method is synchronized so only one thread builds these settings at a time.
	 */
	private synchronized void loadAdminMethodsSettings()
	{
		// Load and apply any admin settings
		_localizedMethodNameMap = DiscoverableModuleFactory.getSourceTypeToNotificationTypeMap();
		_localizedMethodNameMap.put("ZZ", 
			NotificationMethodSetting.getLocalizedEventMapForNonEventSettings());
		
		List<NotificationMethodSetting> methodSettingsList = loadMethodsSettings(_contextType, SettingLevel.ADMIN, null, null);
		
		if (methodSettingsList != null && methodSettingsList.size() > 0)
		{
			for (NotificationMethodSetting setting : methodSettingsList)
			{
				if (userHasAccess(setting))
				{
					addToMethodsMap(setting);
				}
			}
		}
		
		// Ensure we have complete defaults set when saved
		addDefaultsToAdminMap();
	}
	
	/**
	 * This method will return a List of NotificationMethodSetting objects for a specific context type 
	 * and setting level.  When the caller also provides a user id and/or course id, only those 
	 * specific to that user/course are returned.  Usage of this method is meant to allow the caller 
	 * to get a complete set of settings returned at one time as a List of NotificationMethodSetting
	 * object.  
	 *       
	 * @param contextType specific context type: system or organization
	 * @param settingLevel specific setting level: admin level or user level
	 * @param userId optional user id requested 
	 * @param courseId optional course requested
	 * @return List of NotificationMethodSetting objects, NULL or empty List if none were found
	 */
	public static List<NotificationMethodSetting> loadMethodsSettings(ContextType contextType,
			SettingLevel settingLevel, Id userId, Id courseId)
	{
		List<NotificationMethodSetting> methodSettingsList;
		
		try
		{
			methodSettingsList = _methodSettingsDao.loadByContextAndSettingLevel(contextType, settingLevel, userId, courseId);
		}
		catch (PersistenceRuntimeException pre)
		{
			// A key-not-found error yields null, which callers treat like an empty result; any
			// other persistence error is rethrown.
			if (pre.getIsKeyNotFoundException())
			{
				methodSettingsList = null;
			}
			else
			{
				throw pre;
			}
		}
		
		return methodSettingsList;
	}
	
	/**
	 * This is only called at the end of processing, after getting DB values and adding them.
	 * It ensures that all possible settings for a given context type (course or organization)
	 * are always avaialble to the caller.  As these are limited in number for the expected 
	 * source types, it is reasonable to do this at this time.  What will be returned is the 
	 * default value or admin default value.  
	 */
	private void addDefaultsToAdminMap()
	{
		// Start of by getting all of the possible keys for this context
		String contextKey = _contextType.getMappingKey(); 
		
		// Get the source to event type map for the context type
		Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeSettingsMap = 
			_methodSettings.get(contextKey);
		
		// If there's no Map for this context then create one and add it
		if (sourceTypeSettingsMap == null)
		{
			sourceTypeSettingsMap = new HashMap<String, Map<String, Map<String, NotificationMethodSetting>>>();
			_methodSettings.put(contextKey, sourceTypeSettingsMap);
		}
		
		// Now we have source type to use as the first map key.  First set is to get the complete list
		// of expected source types
		for (String sourceType : _localizedMethodNameMap.keySet())
		{
			// Get the map of event types for this source type
			Map<String, DiscoverableModuleSettingEvent> eventTypeToLocalizedNameMap = _localizedMethodNameMap.get(sourceType);
			
			// There should be any for this source but if not then we need to create an new map.
			Map<String, Map<String, NotificationMethodSetting>> eventTypeSettingsMap =  
				sourceTypeSettingsMap.get(sourceType);
			
			if (eventTypeSettingsMap == null)
			{
				eventTypeSettingsMap = new HashMap<String, Map<String, NotificationMethodSetting>>();
				sourceTypeSettingsMap.put(sourceType, eventTypeSettingsMap);
			}
			
			for (String eventType : eventTypeToLocalizedNameMap.keySet())
			{
				// Skip this event type if it is a user specific type that is always true
				if (isNotificationAlwaysAvailable(sourceType, eventType))
				{
					continue;
				}
				
				// Now check if we have any entries for this event type
				Map<String, NotificationMethodSetting> methodTypeSettingMap = 
					eventTypeSettingsMap.get(eventType);
				
				// If we don't then create the map and add it to the event map
				if (methodTypeSettingMap ==  null)
				{
					methodTypeSettingMap = new HashMap<String, NotificationMethodSetting>();
					eventTypeSettingsMap.put(eventType, methodTypeSettingMap);
				}
				
				// Now we cycle through the existing method types and see if we have any defaults needing added
				for (DistributorCharacteristics characteristics : getDistributorCharacteristics())
				{
					// Default settings are built only for method types that have no stored entry;
					// stored entries stay as loaded.
					NotificationMethodSetting setting = methodTypeSettingMap.get(characteristics.getKey());
					
					if (setting == null)
					{
						// Create the default one
						setting = new NotificationMethodSetting();
						setting.setId(null);
						setting.setSourceType(sourceType);
						setting.setEventType(eventType);
						setting.setMethodType(characteristics.getKey());
						setting.setIsEnabled(characteristics.isAvailableByDefault());
						setting.setContextType(_contextType);
						setting.setSettingLevel(SettingLevel.ADMIN);
						
						// Lastly check if this item's associated role is valid for this user
						// so we do not add it.  Cancel this if the super admin does not have 
						// this role in the context provided.
						DiscoverableModuleSettingEvent event = eventTypeToLocalizedNameMap.get(eventType);
						
						Set<Role> eventRoles = new HashSet<Role>();
						boolean includeProperty = true;
						
						if (_applicableRoles != null)
						{
							if (event != null && event.getApplicableRoles() != null)
							{
								eventRoles = new HashSet<Role>(event.getApplicableRoles());
							}
							
							// When _applicableRoles is set but the event has no roles, eventRoles
							// stays empty here and the setting is left out.
							eventRoles.retainAll(_applicableRoles);
							includeProperty = eventRoles.size() > 0;
						}
						
						// Check if this item's Parent Tool is available in this context
						if (includeProperty) 
						{
							includeProperty = hasAccessToSettingTool(setting.getEventType(), 
								event.getParentToolType(), _settingLevel, _contextType, _userId, _courseId);
							
							if (includeProperty)
							{
								GeneralSettingLevel generalSettingLevel = GeneralSettingLevel.USER_CONTEXT_GLOBAL;
								ContextType contextType = _contextType;
								
								// At admin level the email check uses the admin general setting
								// with no context; at user level it uses the user's global setting
								// for this context.
								if (_settingLevel.equals(SettingLevel.ADMIN))
								{
									generalSettingLevel = GeneralSettingLevel.ADMIN;
									contextType = null;
								}
								
								// Only email (EM) entries depend on the general email setting;
								// every other method type passes this check.
								includeProperty = !setting.getMethodType().equals("EM") 
									|| isEmailEnabled(setting.getEventType(), null, generalSettingLevel, _userId, contextType);
								
								
								// Add this setting to the map
								if (includeProperty)
								{
									setting.setLocalizedMethodName(event.getLocalizedEventName());
									methodTypeSettingMap.put(characteristics.getKey(), setting);
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * This method checks if the notification is always available 
	 *  
     * @param sourceType The notification source type
     * @param eventType The notification event type
     * @return true/false depending on always available state
     */
	private static boolean isNotificationAlwaysAvailable(String sourceType, String eventType)
	{
		// Each source type maps to exactly one always-available event type; other event types of
		// that source do not count.
		return _alwaysAvailableEventTypes.containsKey(sourceType)
			&& _alwaysAvailableEventTypes.get(sourceType).equals(eventType);
	}
	
	/**
	 * This method will return a List of DistributorCharacteristics objects that 
	 * describe the behaviors of a specific distribution type, in other words a 
	 * notification delivery method.  
	 * 
	 * @return List of DistributorCharacteristics, an empty List if none are found
	 */
	private List<DistributorCharacteristics> getDistributorCharacteristics()
	{
		List<DistributorCharacteristics> distributorCharacteristics = new ArrayList<DistributorCharacteristics>();
		
		// Now add any registered or Nautilus internal distributors to the List
		for (Distributor distributor : DistributorFactory.getRegisteredAndInternalDistributors())
		{
			distributorCharacteristics.add(distributor.getDistributorCharacteristics());
		}
		
		return distributorCharacteristics;
	}
	
	/**
	 * This method checks if the the application of this setting to the available data
	 * allows for it be addded to the method settings Map. The application of this 
	 * setting depends on a number factors that determine things like if a module is 
	 * enabled or if the settings are to be used for distribution.
	 * 
	 * @param setting a NotificationMethodSetting to be added to the map if available
	 * @return true if is available and false otherwise 
	 */
	private boolean userHasAccess(NotificationMethodSetting setting)
	{
		boolean includeProperty = false;
		String localizedMethodName = "";
		String sourceType = setting.getSourceType();
		String eventType = setting.getEventType();
		
		Map<String, DiscoverableModuleSettingEvent> eventTypeToEventMap = _localizedMethodNameMap.get(sourceType);
		
		if (eventTypeToEventMap != null && eventTypeToEventMap.size() > 0)
		{
			DiscoverableModuleSettingEvent event = eventTypeToEventMap.get(eventType);
			
			if (event != null)
			{
				includeProperty = true;
				
				// Check if this item's associated role is valid for this user
				Set<Role> eventRoles = null;
				
				if (_applicableRoles != null)
				{
					// A copy is taken so the intersection below leaves the event's own role set as
					// it was.
					eventRoles = event.getApplicableRoles() == null ? new HashSet<Role>() : new HashSet<Role>(event.getApplicableRoles());
					eventRoles.retainAll(_applicableRoles);
					includeProperty = eventRoles.size() > 0;
				}
					
				// Check if this item's Parent Tool is available in this context
				if (includeProperty) 
				{
					includeProperty = hasAccessToSettingTool(setting.getEventType(), 
						event.getParentToolType(), _settingLevel, _contextType, _userId, _courseId);
				}
				
				// Role filtering and tool availability must both pass before the email check; the
				// email general setting is read only for EM entries.
				if (includeProperty)
				{
					GeneralSettingLevel generalSettingLevel = GeneralSettingLevel.USER_CONTEXT_GLOBAL;
					ContextType contextType = _contextType;
					
					if (_settingLevel.equals(SettingLevel.ADMIN))
					{
						generalSettingLevel = GeneralSettingLevel.ADMIN;
						contextType = null;
					}
					
					includeProperty = !setting.getMethodType().equals("EM") 
						|| isEmailEnabled(setting.getEventType(), null, generalSettingLevel, _userId, contextType);
					
					
					// Add this setting to the map
					if (includeProperty)
					{
						localizedMethodName = event.getLocalizedEventName();
						setting.setLocalizedMethodName(localizedMethodName);
						// Inherited admin entries get a null id so a later save treats them as new
						// user rows instead of updating the admin rows.
						if (_inherit)
						{
							// Force ID to NULL so we know it was inherited
							setting.setId(null);
						}
					}
				}
			}
			else
			{
				// log warning this could not happen but...
				NautilusToolbox.logWarning("Failed to find DiscoverableModuleSettingEvent for event type: " + eventType, null);
			}
		}
		
		return includeProperty;
	}
	
	/**
	 * This method check if the user can access the context specific settings for a 
	 * given event type and therefore whether the setting should be added to the method 
	 * settings Map. 
	 * 
	 * @param eventType is the event type of the setting
	 * @param parentTool is the parent tool for the setting
	 * @param settingLevel specifies if the caller wants general settings or user settings
	 * @param contextType specifies if the caller wants system or org settings
	 * @param userId is the user id for loading user context specific settings
	 * @param courseId is the course for loading course specific settings
	 * @return true if the user can access the settings for a tool, false otherwise
	 */
	private static boolean hasAccessToSettingTool(String eventType, CourseNavigationApplicationType parentTool,
			SettingLevel settingLevel, ContextType contextType, Id userId, Id courseId)
	{
		// A null parent tool always counts as available; the EWS entitlement check is added only
		// for user/course settings.
		boolean hasAccess = isParentToolAvailable(parentTool, settingLevel, contextType, courseId);
		
		// We have the special case of EWS notifications that are available if they
		// have an entitlement. So if it's User/Course throw this check in.
		if (hasAccess && settingLevel.equals(SettingLevel.USER_CONTEXT_SPECIFIC) 
			&& eventType.equals(NonEventMethodSetting.EWS.getEventType()))
		{
			hasAccess = InternalNotificationStoreManagerFactory.getInstance().hasEntitlementForEwsNotification(userId, courseId);
		}
		
		return hasAccess;
	}

	/**
	 * Returns a boolean indicating if a parent tool is enabled. Many settings are linked 
	 * to a parent tool that if disabled filters them out.  Any failure while checking 
	 * is logged and treated as not available.
	 * 
	 * @param parentTool to be check, NULL to always return true
	 * @param settingLevel to be checked for ADMIN or USER_CONTEXT_SPECIFIC, if ADMIN then the 
	 *        system level is checked, if USER_CONTEXT_SPECIFIC then the sub-nav link is checked too
	 * @param contextType specifies the context for this check is COURSE or ORG
	 * @param courseId is the course checked for USER_CONTEXT_SPECIFIC settings
	 * @return TRUE if the setting is enabled, FALSE otherwise
	 */
	private static boolean isParentToolAvailable(CourseNavigationApplicationType parentTool, 
			SettingLevel settingLevel, ContextType contextType, Id courseId)
	{
		boolean isAvailable = false;
		
		try
		{
			// First step in short circuiting these complex getters is to set it to TRUE at 
			// this point if no parent tool had been provided. 
			if (parentTool == null)
			{
				isAvailable = true;
			}
			else
			{
				// This is to restrict this setting only when available to ADMIN settings.
				if (settingLevel.equals(SettingLevel.ADMIN))
				{
					if (contextType.equals(ContextType.COURSE))
					{
						isAvailable = NavigationApplicationUtil.loadIsSysCourseAppEnabledComplete(parentTool);
					}
					else if (contextType.equals(ContextType.ORG))
					{
						isAvailable = NavigationApplicationUtil.loadIsSysOrgAppEnabledComplete(parentTool);
					}
				}
				else if (settingLevel.equals(SettingLevel.USER_CONTEXT_SPECIFIC))
				{
					// This has us checking for a sub-nav link which located within the course.
					if (contextType.equals(ContextType.COURSE))
					{
						isAvailable = NavigationApplicationUtil.loadIsCourseToolAndSysCourseAppEnabled(parentTool, courseId);
					}
					else if (contextType.equals(ContextType.ORG))
					{
						isAvailable = NavigationApplicationUtil.loadIsCourseToolAndSysOrgAppEnabled(parentTool, courseId);
					}
				}
			}
		}
		catch (Exception e)
		{
			isAvailable = false;
			NautilusToolbox.logError("Failed to find parent tool availability for: " + parentTool, e);
		}

		return isAvailable;
	}
	
	/**
	 * Adds a single NotificationMethodSetting object to the method settings Map of Maps of Maps.
	 * Null or invalid values in the model throw errors.  This method is called while 
	 * looping through result of a DB select.
	 * 
	 * @param setting class member to consult for add the correct keys 
	 */
	private void addToMethodsMap(NotificationMethodSetting setting)
	{
		if (setting != null)
		{
			// Get the three keys to add the map 
			String contextKey = setting.getContextType().getMappingKey(); 
			String sourceType = setting.getSourceType();
			String eventType = setting.getEventType();
			
			// Get the source to event type map for the context type
			Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeMap = 
				_methodSettings.get(contextKey);
			
			// If there's no Map for this context then create one and add it
			if (sourceTypeMap == null)
			{
				sourceTypeMap = new HashMap<String, Map<String, Map<String, NotificationMethodSetting>>>();
				_methodSettings.put(contextKey, sourceTypeMap);
			}
			
			// Now we have source type to use as the first map key 
			Map<String, Map<String, NotificationMethodSetting>> eventTypeMap = 
				sourceTypeMap.get(sourceType);
			
			// If we don't have a map for this source type then just add one now
			if (eventTypeMap == null)
			{
				eventTypeMap = new HashMap<String, Map<String, NotificationMethodSetting>>();
				sourceTypeMap.put(sourceType, eventTypeMap);
			}
			
			// Now we check if we had any existing map of event types created
			Map<String, NotificationMethodSetting> methodTypeMap = eventTypeMap.get(eventType);
			
			// If we have not map of method types for this source then create and add
			if (methodTypeMap == null)
			{
				methodTypeMap = new HashMap<String, NotificationMethodSetting>();
				eventTypeMap.put(eventType, methodTypeMap);
			}
			
			// Lastly we just add the setting to the map as its key is now valid.
			methodTypeMap.put(setting.getMethodType(), setting);
		}
	}

    /**
     * This method is intended to provide all the persisted settings a caller expects
     * to add on to after processing and add-on methods for event type, availability
     * and other business rules that might be specific to the General type of settings.
     * Unlike the implementation for notification settings, this method needs to know 
     * what context type caller wants the settings for.  The reason being that some 
     * attributes are only applicable to System or Organization level values.
     * 
     * @param attribute specifies an AdminAttribute from the enumeration class
     * @param settingLevel the level of setting being requested, e.g. provides 
     *                     a filter on the results
     * @param userId is the optional user id for which to load
     * @param contextType the specific context type to load
     * @return a NotificationGeneralSetting object that has its localized name set
     */
    public static NotificationGeneralSetting getGeneralSetting(AdminAttribute attribute, 
    		GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
    {
    	NautilusToolbox.assertNotNull(attribute, "attribute");
    	NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
    
    	NotificationGeneralSetting generalSetting = null;
    	String attributeName = attribute.getName();

    	if (settingLevel.equals(GeneralSettingLevel.USER_CONTEXT_GLOBAL))
    	{
        	NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id");
    		NotificationGeneralSetting userSetting = 
    			loadGeneralSetting(attributeName, settingLevel, userId, contextType);
    		
    		// No user row means the admin value is returned with a null id, so a save creates a
    		// new user row.
    		if (userSetting == null)
    		{
    			// Get the defaults, ID=null
    	    	generalSetting = getAdminGeneralSetting(attributeName);
    	    	generalSetting.setId(null);
    		}
    		else
    		{
    			generalSetting = userSetting;
    		}
    	}
    	else
    	{
	    	generalSetting = getAdminGeneralSetting(attributeName);
    	}

    	return generalSetting;
    }
    
    /**
     * This method is intended to provide all the persisted settings a caller expects
     * apply to the system.  Since these are the settings set by the admin user for 
     * the system and the add-on behaviors include translation from the DAO model to 
     * the service external model which can include converting the value to a localized
     * language resource message key for front end display.
     * 
     * @param attibuteName
     * @return a NotificationGeneralSetting object that has its localized name set
     */
    private static NotificationGeneralSetting getAdminGeneralSetting(String attibuteName)
    {
    	NautilusToolbox.assertParam(StringUtil.notEmpty(attibuteName), "attibuteName", "Invalid attribute name");
    	
       	NotificationGeneralSetting adminSetting = 
    		loadGeneralSetting(attibuteName, GeneralSettingLevel.ADMIN, null, null);
    	
       	if (adminSetting == null)
       	{
	    	// This will return null when we have an invalid key that won't get translated.
	    	AdminAttribute attribute = AdminAttribute.getAttributeByName(attibuteName);
	    	
	    	// A null admin row is normal for a valid attribute; only an unknown attribute name is
	    	// an error.
	    	if (attribute == null)
	    	{
	    		// We thrown an exception here as this is a invalid request and should never have been called
	    		String message = getLocalizedString(INVALID_ATTRIBUTE_NAME_ERROR, new String[] {attibuteName});
	    		NautilusToolbox.logError("Failed to get General Setting because the attribute name: " + attibuteName 
	    			+ " is invalid.", null);
	    		throw new NotificationException(message);
	    	}
	    	
	    	// Return the default with NULL ID since there is no user and admin HAS NO ID
	    	adminSetting = getDefaultAdminGeneralSetting(attribute);
       	}
       	
    	return adminSetting;
    }
    
    /**
     * This method is intended to load a specific a NotificationGeneralSetting based on the calling levels
     * of the caller.  It must be provided an attribute name and a setting level low enough to provide 
     * unique results.  Values are not translated nor sorted in this low level method.
     * 
     * @param attibuteName attibuteName unique identifier for the attribute and possible value(s)
     * @param settingLevel the highest level from which a setting should be return if it exists
     * @param userId is the userId to which the setting applies, required to load a USER_CONTEXT level setting
     * @param contextType the specific context type to load
     * @return NotificationGeneralSetting or null if not found
     */
    private static NotificationGeneralSetting loadGeneralSetting(
    		String attibuteName, GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
    {
    	NotificationGeneralSetting setting = null;
    	
    	try
    	{
    		setting = _generalSettingsDao.loadByAttributeAndSettingLevel(attibuteName, settingLevel, 
    				userId, contextType);
		}
    	catch (KeyNotFoundException knfe)
    	{
    		setting = null;
    	}
        
       return setting;
    }
    
    /**
     * This method returns a default admin setting constructed from the enumeration for an 
     * expected attribute.  It does not pass back any key value and always assignes the 
     * value associated with the enum to the returned object.
     * 
     * @param attribute the specific Notification General Settings Attribute
     * @return a NotificationGeneralSetting object with default values from the enum
     */
    private static NotificationGeneralSetting getDefaultAdminGeneralSetting(AdminAttribute attribute)
    {
    	NotificationGeneralSetting adminSetting = new NotificationGeneralSetting();
    	
    	// We leave the ID and user untouched and not set
    	adminSetting.setId(null);
    	adminSetting.setAttributeName(attribute.getName());
    	adminSetting.setAttributeValue(attribute.getDefaultValue());
    	adminSetting.setCanUserChange(attribute.getDefaultCanUserChange());
    	adminSetting.setLocalizedAttributeName(getLocalizedString(attribute.getResourceKey()));
    	adminSetting.setGeneralSettingLevel(GeneralSettingLevel.ADMIN);

    	return adminSetting;
    }

    /**
     * This method is intended to provide all the persisted settings a caller expects 
     * to add on to after processing and add-on methods for event type, availability
     * and other business rules that might be specific to the General type of settings.
     * Unlike the implementation for notification settings, this method needs to know 
     * what context type caller wants the settings for.  The reason being that some 
     * attributes are only applicable to System or Organization level values.
     * 
     * @param settingLevel the level of setting being requested, e.g. provides 
     *                     a filter on the results
     * @param userId is the optional user id for which to load
     * @param contextType the specific context type to load
     * @return a Map of NotificationGeneralSetting objects.  Each object 
     *         has its localized name set
     */
    public static Map<String, NotificationGeneralSetting> getGeneralSettings(
    		GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
    {
    	NautilusToolbox.assertNotNull(settingLevel, "settingLevel");

    	Map<String, NotificationGeneralSetting> generalSettingsMap;
    	
    	if (settingLevel.equals(GeneralSettingLevel.USER_CONTEXT_GLOBAL))
    	{
        	NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id");
        	NautilusToolbox.assertNotNull(contextType, "contextType");
        	
        	// Check for user specific settings at first
    		Map<String, NotificationGeneralSetting> userSettingsMap = 
    			loadGeneralSettings(settingLevel, userId, contextType);
    		
    		// Overrides are set at the value level, so if we hit on this once then fall through 
    		if (userSettingsMap != null && !userSettingsMap.isEmpty())
    		{
    			generalSettingsMap = userSettingsMap;
    		}
    		else
    		{
    			// Get the defaults, IDs=null
    			generalSettingsMap = getAdminGeneralSettings();
		    	
    	    	// Loop through and set all the IDs to null
		    	for (NotificationGeneralSetting generalSetting : generalSettingsMap.values())
		    	{
		    		generalSetting.setId(null);
		    	}
    		}
    	}
    	else
    	{
	    	generalSettingsMap = getAdminGeneralSettings();
    	}
    	
    	return generalSettingsMap;
    }
    
    /**
     * This method is intended to provide all the persisted settings a caller expects
     * apply to the system.  Since these are the settings set by the admin user for 
     * the system and the add-on behaviors include translation from the DAO model to 
     * the service external model which can include converting the value to a localized
     * language resource message key for front end display. 
     * 
     * @return a Map of NotificationGeneralSetting objects.
     * 		   Each object has its localized name set
     */
    private static Map<String, NotificationGeneralSetting> getAdminGeneralSettings()
    {
    	Map<String, NotificationGeneralSetting> adminSettings = 
    		loadGeneralSettings(GeneralSettingLevel.ADMIN, null, null);
    	
    	// No results means we need to check that nothing is missing.
    	if (adminSettings == null ||
    		adminSettings.isEmpty() || adminSettings.size() < AdminAttribute.values().length)
    	{
    		if (adminSettings == null)
    		{
    			// This is here because someone might have added to this enumeration of attributes
    			adminSettings = new HashMap<String, NotificationGeneralSetting>();
    		}
    		
    		// Loop through and make sure we have a valid pass back
    		AdminAttribute[] attributes = AdminAttribute.values();
    		
    		for (int i=0; i< attributes.length; i++)
    		{
    			if (!adminSettings.containsKey(attributes[i].getName()))
    			{
    				// This is something that failed to get retrieved from the select SQL
    				NotificationGeneralSetting adminSetting = getDefaultAdminGeneralSetting(attributes[i]);
    				adminSettings.put(adminSetting.getAttributeName(), adminSetting);
    			}
    		}
    	}

    	return adminSettings;
    }
    
    /**
     * This method is intended to load all NotificationGeneralSetting, based on the calling levels
     * of the caller.  It must be provided an attribute name and a setting level low enough to provide 
     * unique results.  Values are not translated nor sorted in this low level method.  Default 
     * values do not appear in this method and are added later by the static methods wrapping
     * this caller.
     * 
     * @param settingLevel the highest level from which a setting should be return if it exists
     * @param userId is the userId to which the setting applies, required to load a USER_CONTEXT level setting
     * @param contextType the specific context type to load
     * @return Map of NotificationGeneralSetting objects or null if not found
     */
    private static Map<String, NotificationGeneralSetting> loadGeneralSettings(
    		GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
    {
    	Map<String, NotificationGeneralSetting> settingsMap = null;
    	
    	try
    	{
        	List<NotificationGeneralSetting> settingsList = 
        		_generalSettingsDao.loadBySettingLevel(settingLevel, userId, contextType);
    		
    		if (settingsList != null && settingsList.size() > 0)
    		{
    			settingsMap = new HashMap<String, NotificationGeneralSetting>();
    			
    			for (NotificationGeneralSetting setting : settingsList)
    			{
    				// Keyed by attribute name; if names repeat, the last row in the list wins.
    				settingsMap.put(setting.getAttributeName(), setting);
    			}
    		}
        	
		}
    	catch (PersistenceRuntimeException pre)
    	{
    		if (pre.getIsKeyNotFoundException())
    		{
    			settingsMap = null;
    		}
    		else
    		{
    			throw pre;
    		}
    	}

       return settingsMap;
    }

    /**
     * A more concise method to get a message by its key
     */
    private static String getLocalizedString(String msgKey)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
		return bundle.getString(msgKey);
	}
    
    /**
     * A more concise method to get a message by its key
     */
    private static String getLocalizedString(String msgKey, String[] args)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
		return bundle.getString(msgKey, args);
	}

	/**
	 * This method persists the setting as a single transaction to the DB with optimized actions depending
	 * upon the setting level for the specific setting being passed in.  Admin settings actually need two 
	 * separate operations executed if the CAN_USER_CHANGE flag is turned on within this transaction which
	 * can or cannot enable something.  So even though the states samne level rule is applied, the single 
	 * transaction pattern does not apply.  
	 * 
	 * Settings passed into this method are used to exact requirements for the context and setting level the 
	 * settings are to be persisted.  So a NotificationMethodSetting object is used as the model to get, null
	 * or set to an invalid value causes the method to throw an exception.
	 * 
	 * @param settings is a List of NotificationMethodSetting objects to be persisted
	 * @param contextType specifies the context type 
	 * @param settingLevel specifies the level of setting: ADMIN, USER_CONTEXT_SPECIFIC
	 * @param userId is the optional user id, required and must be valid for USER_CONTEXT_SPECIFIC settings
	 * @param courseId is optional course id, required and must be valid for USER_CONTEXT_SPECIFIC settings
	 * @throws NotificationException if there was an issue with any of the parameters passed in or saving
	 */
	public static void saveMethodSettings(List<NotificationMethodSetting> settings, ContextType contextType, 
			SettingLevel settingLevel, Id userId, Id courseId)
	{
		if (settings != null && settings.size() > 0)
		{
			NautilusToolbox.assertNotNull(contextType, "contextType");
			NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
			
			for (NotificationMethodSetting inputSetting : settings)
			{
				try
				{
					NautilusToolbox.assertParam(StringUtil.notEmpty(inputSetting.getSourceType()), 
							"sourceType", "Empty source type for save method settings");
					NautilusToolbox.assertParam(StringUtil.notEmpty(inputSetting.getEventType()), 
							"eventType", "Empty event type for save method settings");
					NautilusToolbox.assertNotNull(inputSetting.getMethodType(), "methodType");
					
					// This is to be sure the user didn't pass in nulls and set it
					inputSetting.setContextType(contextType);
					inputSetting.setSettingLevel(settingLevel);
					
					// First we need to get the current state of this particular event type
					NotificationMethodSetting adminSetting = NotificationSettingsHelper.getAdminMethodSetting(
							inputSetting.getSourceType(), inputSetting.getEventType(), 
							inputSetting.getContextType(), inputSetting.getMethodType());
					
					// getAdminMethodSetting never returns null, so these reads are safe even when
					// nothing is stored.
					boolean currentCanUserChange = adminSetting.getCanUserChange();
					boolean currentIsEnabled = adminSetting.getIsEnabled();
	
					if (settingLevel.equals(SettingLevel.ADMIN))
					{
						// Persist the admin setting if it is new or its enabled flag changed
						if (!Id.isValid(adminSetting.getId()) || inputSetting.getIsEnabled() != currentIsEnabled)
						{
							adminSetting.setCanUserChange(inputSetting.getCanUserChange());
							adminSetting.setIsEnabled(inputSetting.getIsEnabled());
							_methodSettingsDao.persist(adminSetting);
						}
						
						// This is where we perform the much larger over write of potentially all 
						// user specific settings.  Any change to Can User Change from TRUE to FALSE
						// will have an impact on the current state of a setting and therefore 
						// force an over write for all user/course pairs.  
						if (!inputSetting.getCanUserChange() || currentCanUserChange != inputSetting.getCanUserChange())
						{
							// This will ensure that the same CAN_user_Change value is working here
							adminSetting.setCanUserChange(inputSetting.getCanUserChange());
							adminSetting.setIsEnabled(inputSetting.getIsEnabled());
							_methodSettingsDao.updateCanUserChangeByNotificationTypeAndContext(adminSetting, true, false);
						}
					}
					else
					{
						// This will be the simple save or update of the user settings for IDs are not 
						// allowed in these settings
						NautilusToolbox.assertParam(Id.isValid(userId), "userId", 
							"Invalid user id for saving USER_CONTEXT_GLOBAL/USER_CONTEXT_SPECIFIC method settings");

						if (settingLevel.equals(SettingLevel.USER_CONTEXT_SPECIFIC))
						{
							NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", 
									"Invalid course id for saving USER_CONTEXT_SPECIFIC method settings");

							// Check we have something already and if not
                            NotificationMethodSetting specificSetting = 
                            	loadMethodSetting(inputSetting.getSourceType(), 
                            			inputSetting.getEventType(), inputSetting.getMethodType(), 
                            			inputSetting.getContextType(), settingLevel, userId, courseId);
                            
                            // If we didn't have a specific setting we use the admin
                            // one we pulled back and assign it
                            if (specificSetting == null)
                            {
                            	// The admin object returned above is reused and turned into the
                            	// user/course row; nulling its id below makes the DAO persist it
                            	// as a new row rather than overwrite the admin row.
                            	specificSetting = adminSetting;
                            	specificSetting.setOwnerUserId(userId);
                            	specificSetting.setSettingLevel(settingLevel);
                            	specificSetting.setCourseId(courseId);
                            	// Null the ID
                            	specificSetting.setId(null);
                            }
                            
                            // Check that we have to differences in cases where the can user change 
                            // is overriden or in case the CAN_USER_CHANGE value dis-allowed changes
                            if (!Id.isValid(specificSetting.getId()) ||
                            	(currentCanUserChange && specificSetting.getIsEnabled() != inputSetting.getIsEnabled()) ||
                            	specificSetting.getCanUserChange() != currentCanUserChange)
                            {
                            	specificSetting.setIsEnabled(inputSetting.getIsEnabled());
                            	// Lock the value to the existing Admin setting value 
                            	specificSetting.setCanUserChange(currentCanUserChange);
                            	_methodSettingsDao.persist(specificSetting);
                            }
						}
					}
				}
				catch (Exception e)
				{
					// Add logging and rethrow on exception
					NautilusToolbox.logError("Failed save method setting for source type: " 
						+ inputSetting.getSourceType() + ", event type: " + inputSetting.getEventType() 
						+ ", method type: " + inputSetting.getMethodType() + ", context type: " 
						+ inputSetting.getContextType().name() + ", setting level: " 
						+ inputSetting.getSettingLevel().name() + ", userId: " 
						+ inputSetting.getOwnerUserId() + ", courseId: " + inputSetting.getCourseId(), e);
					
					throw new NotificationException(getLocalizedString(FAILED_TO_SAVE_ERROR), e);
				}
			}
		}
	}
	
	/**
	 * This method will check all settings for a single user within the course
	 * to determine if any notification method is enabled.
	 * 
	 * @param sourceType of the NotificationMethodSetting to check 
	 * @param inEventType of the NotificationMethodSetting to check
	 * @param contextType of the NotificationMethodSetting to check
	 * @param methodType of the NotificationMethodSetting to check
	 * @param userId is the person for which the setting is to be checked
	 * @param courseId is course for which the setting is to be checked
	 * @param emailType of the distribution task instance requesting an answer
	 * @return TRUE if setting is enabled for a Course User False otherwise
	 */
	public static boolean isNotificationMethodEnabledForCourseUser(String sourceType, 
			String inEventType, ContextType contextType, String methodType, 
			Id userId, Id courseId, EmailSettingValue emailType)
	{
		NautilusToolbox.assertParam(Id.isValid(userId), "userId", 
				"Invalid user id for getting USER_CONTEXT_SPECIFIC method settings");

		NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", 
				"Invalid course id for getting USER_CONTEXT_SPECIFIC method settings");

		NautilusToolbox.assertParam(StringUtil.notEmpty(sourceType), 
				"sourceType", "Invalid source type for getting USER_CONTEXT_SPECIFIC method settings");

		NautilusToolbox.assertParam(StringUtil.notEmpty(inEventType), 
				"eventType", "Invalid event type for getting USER_CONTEXT_SPECIFIC method settings");

		NautilusToolbox.assertNotNull(contextType, "contextType");
		NautilusToolbox.assertNotNull(methodType, "methodType");
		
		boolean isNotificationMethodEnabledForCourseUser = false;
		
		if (isNotificationsEnabled())
		{
			// We must get the <tt>Register DiscoverableModule</tt> event type from the in event type before continuing
			String eventType = getRegisteredEventType(sourceType, inEventType);
			
			if (isNotificationAlwaysAvailable(sourceType, eventType))
			{
				// Always available notifications are enabled for every method except SMS and T2V
				if (methodType.equals("TM") 
					|| methodType.equals("TV"))
				{
					isNotificationMethodEnabledForCourseUser = false;
				}
				else
				{
					isNotificationMethodEnabledForCourseUser = true;
				}
			}
			else if (isAvailableToCourseRole(userId, courseId))
			{
				// Get the parent tool for this setting
				CourseNavigationApplicationType parentTool = getParentTool(sourceType, eventType);
				
				// A setting with no parent tool, from neither a module nor a non-event setting,
				// stays disabled.
				if (parentTool != null)
				{
					// If it is enabled then we look up its setting
					boolean hasAccessToSetting = hasAccessToSettingTool(eventType, parentTool,
						SettingLevel.USER_CONTEXT_SPECIFIC, contextType, userId, courseId);
				
					// Check if any setting for email or SMS/T2V has been disabled by the user
					boolean isGeneralSettingsEnabled = verifyDistributorSetting(methodType,
						eventType, emailType,  userId, contextType);
					
					// Check here if the distributor is available to this user
					boolean isDistributorAvailable = DistributionManagerImpl.isDistAvailable(methodType, userId);
					
					// Now can check what the user finally have stored for this setting
					if (hasAccessToSetting && isGeneralSettingsEnabled && isDistributorAvailable)
					{
						isNotificationMethodEnabledForCourseUser = getUserSpecificMethodSetting(
							sourceType, eventType, contextType, methodType, userId, courseId).getIsEnabled();
					}
				}
			}
		}

		return isNotificationMethodEnabledForCourseUser;
	}

	/**
	 * This private method checks the general settings that apply to a distributor: the email 
	 * setting for email notifications and the SMS or T2V availability for phone notifications.
	 * 
	 * @param methodType is the type of method of the caller first determines before calls this method
	 * @param eventType is the event type setting requested for a response
	 * @param emailType of the distribution task instance requesting an answer
	 * @param userId is the specific user for which to look up the email setting
	 * @param contextType the specific context type to load
	 */
	private static boolean verifyDistributorSetting(String methodType, String eventType, 
			EmailSettingValue emailType,  Id userId, ContextType contextType)
	{
		boolean retVal = true;

		// Method types other than EM, TM and TV have no general setting and always pass.
		if (methodType.equals("EM"))
		{
			retVal = isEmailEnabled(eventType, emailType, 
				GeneralSettingLevel.USER_CONTEXT_GLOBAL, userId, contextType);
		}
		else if (methodType.equals("TM"))
		{
			// Look up general settings to find if the SMS attribute still says AVAILABLE 
			NotificationGeneralSetting phoneSetting = 
				NotificationSettingsHelper.getGeneralSetting(AdminAttribute.SMS_SETTING, 
					GeneralSettingLevel.USER_CONTEXT_GLOBAL, userId, contextType);
			retVal = phoneSetting.getAttributeValue() != null 
				&& phoneSetting.getAttributeValue().equals(SmsSettingValue.AVAILABLE.getMappingKey());
		}
		else if (methodType.equals("TV"))
		{
			// Look up general settings to find if the T2V attribute still says AVAILABLE 
			NotificationGeneralSetting phoneSetting = 
				NotificationSettingsHelper.getGeneralSetting(AdminAttribute.T2V_SETTING, 
					GeneralSettingLevel.USER_CONTEXT_GLOBAL, userId, contextType);
			retVal = phoneSetting.getAttributeValue() != null 
				&& phoneSetting.getAttributeValue().equals(T2vSettingValue.AVAILABLE.getMappingKey());
		}
	
		return retVal;
	}

	/**
	 * This method is used to quickly determine if notifications have been enabled 
	 * by the admin level NOTIFICATION_ENABLED general setting.
	 */
	public static boolean isNotificationsEnabled()
	{
		boolean isEnabled = false;
		NotificationGeneralSetting notificationEnabled = 
			getGeneralSetting(AdminAttribute.NOTIFICATION_ENABLED, GeneralSettingLevel.ADMIN, null, null);
		
		// Only the exact text "true" turns notifications on; any other value means off.
		if (notificationEnabled.getAttributeValue().equals(Boolean.TRUE.toString()))
		{
			isEnabled = true;
		}
		
		return isEnabled;
	}
	
	/**
	 * This method is used to quickly determine if email is turned on system wide, for a 
	 * user and for a specific event type.  
	 * 
	 * @param eventType is the event type of the notification requesting email
	 * @param emailType of the distribution task instance requesting an answer
	 * @param settingLevel setting level being requested
	 * @param userId user performing this tests access paramters
	 * @param contextType context type being check: course, org, or system
	 * @return TRUE if email notification are enabled or false if not
	 */
	private static boolean isEmailEnabled(String eventType, 
			EmailSettingValue emailType, GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		boolean isEnabled = false;
		// Look up general settings to find if this attribute still says NONE
		NotificationGeneralSetting emailSetting = 
			NotificationSettingsHelper.getGeneralSetting(AdminAttribute.EMAIL_SETTING, settingLevel, userId, contextType);
		
		// We check a combination of the TRUE value and any specific event types that might have only been enabled
		if (emailSetting.getAttributeValue() != null && !emailSetting.getAttributeValue().equals(EmailSettingValue.NONE.getMappingKey()))
		{
			// This is set to TRUE since other tests are additive and must pass for the result to be TRUE
			isEnabled = true;
			
			// Now check if we have set to NONE to ALL for any call that uses this method
			if (emailType != null)
			{
				// When a specific email type is asked for, the stored value must equal it exactly.
				isEnabled = emailSetting.getAttributeValue().equals(emailType.getMappingKey());
			}

			// This setting takes precedence over the setting to just determine all or none is enabled
			if (isEnabled && emailSetting.getAttributeValue().equals(EmailSettingValue.INDIVIDUAL.getMappingKey()))
			{
				// Check for constant classes that will provide behavior that not only overrides the general master switch
				// but also has a special value only before non-event settings.  On the other hand if we are running
				// an event this is null and we execute the test the object returns and perform it's can send individual email
				// action.
				NonEventMethodSetting miscSetting = NonEventMethodSetting.getSettingByEventType(eventType);
				
				if (miscSetting != null)
				{
					isEnabled = miscSetting.getCanSendIndividualEmail();
				}
			}
		}
		
		return isEnabled;
	}
	
	/**
	 * This method will perform a lookup of the parent tool for a given source type.
	 * In cases where there is not discoverable module found this implies this 
	 * method is being called by one of the none event type local settings.
	 * 
	 * @param sourceType
	 * @param eventType
	 * @return the parent tool, or null if none was found
	 */
	private static CourseNavigationApplicationType getParentTool(String sourceType, String eventType)
	{
		CourseNavigationApplicationType parentTool = null; 
		
		// Get a map of modules by source type
		Map<String, DiscoverableModule> moduleMap = DiscoverableModuleFactory.getModulesMap();
		DiscoverableModule module = moduleMap.get(sourceType);
		
		if (module != null)
		{
			parentTool = module.getParentTool();
		}
		else
		{
        	/* 
        	 * Nautilus allows us to have test to see if an Enum exists and return a 
        	 * NonEventMethodSetting which is used for non-event settings that obtain their model from 
        	 * and not a Discoverable Module.  If no NonEventMethodSetting is found then the request 
        	 * is not valid
        	 */
        	NonEventMethodSetting miscMethodSetting = NonEventMethodSetting.getSettingByEventType(eventType);
        	
        	if (miscMethodSetting != null)
        	{
        		parentTool = miscMethodSetting.getParentTool();
        	}
		}
		
		return parentTool;
	}
	
	/**
	 * This method loads and returns a single NotificationMethodSetting object for the 
	 * given context type that applies to a user in a specific course.
	 *  
	 * @param sourceType 
	 * @param eventType
	 * @param contextType
	 * @param methodType
	 * @param userId is the actual user in which to return any set setting
	 * @param courseId is the ID of course from which to get any set setting
	 * @return the user's NotificationMethodSetting, or the admin one with a null ID if nothing was found
	 */
	private static NotificationMethodSetting getUserSpecificMethodSetting(
			String sourceType, String eventType, ContextType contextType, String methodType, Id userId, Id courseId)
	{
		NautilusToolbox.assertParam(Id.isValid(userId), "userId", 
			"Invalid user id for getting USER_CONTEXT_SPECIFIC method settings");
		
		NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", 
			"Invalid course id for getting USER_CONTEXT_SPECIFIC method settings");
		
		// First we need to get the current state of this particular event type
		NotificationMethodSetting setting = loadMethodSetting(
			sourceType, eventType, methodType, contextType, SettingLevel.USER_CONTEXT_SPECIFIC, userId, courseId);
		
		// We use the admin value and set the ID to null.
		if (setting == null)
		{
			setting = getAdminMethodSetting(sourceType, eventType, contextType, methodType);
			setting.setId(null);
		}

		return setting;
	}
	
	/**
	 * This method is used to get the single NotificationMethodSetting object for a 
	 * specific context type.  A value is always returned; when nothing is stored a 
	 * default setting is built.  
	 *  
	 * @param sourceType 
	 * @param eventType
	 * @param contextType
	 * @param methodType
	 * @return the stored admin NotificationMethodSetting or a default one
	 */
	public static NotificationMethodSetting getAdminMethodSetting(
			String sourceType, String eventType, ContextType contextType, String methodType)
	{
		// Just to make sure we are calling this HW is calling a registered event
		eventType = getRegisteredEventType(sourceType, eventType);
		
		// First we need to get the current state of this particular event type
		NotificationMethodSetting setting = NotificationSettingsHelper.loadMethodSetting(
			sourceType, eventType, methodType, contextType, SettingLevel.ADMIN, null, null);
		
		// If there was a DB value then we use it
		if (setting == null)
		{
			// No stored setting, so build the default one
			setting = new NotificationMethodSetting();
			setting.setId(null);
			setting.setSourceType(sourceType);
			setting.setEventType(eventType);
			setting.setMethodType(methodType);
			setting.setContextType(contextType);
			// The DA method type is always enabled by default
			setting.setIsEnabled(methodType.equals("DA") ? true :
				DistributorFactory.getDistributor(methodType).getDistributorCharacteristics().isAvailableByDefault());
			setting.setSettingLevel(SettingLevel.ADMIN);
		}
		
		return setting;
	}
	
	/**
	 * This method is use to look up a single NotificationMethodSetting object by 
	 * a range of callers inputs and the following one exception.  When the caller 
	 * wants a specific setting level they can also request one that is specific to
	 * a user and/or course in accordance to these parameters.
	 *  
	 * @param sourceType 
	 * @param eventType
	 * @param methodType
	 * @param contextType 
	 * @param settingLevel is the setting level to be retrieved
	 * @param ownerUserId is the userId for the setting
	 * @param courseId is the ID of a course for which the setting is override
	 * @return a NotificationMethodSetting entity of null if nothing was found
	 */
   private static NotificationMethodSetting loadMethodSetting(String sourceType, String eventType, 
		   String methodType, ContextType contextType, SettingLevel settingLevel, Id ownerUserId, Id courseId)
   {
	   NotificationMethodSetting setting;
	   
	   try
	   {
		   setting = _methodSettingsDao.loadBySourceEventContextSettingLevel(
				   sourceType, eventType, methodType, contextType, settingLevel, ownerUserId, courseId);
	   }
	   catch (KeyNotFoundException knfe)
	   {
		   setting = null;
	   }
	   
	   return setting;
   }

	/**
	 * Deletes the setting at this specific setting level and context having value(s) for these 
	 * attributes.  For the specific case of "ADMIN" level tasks this call passes in a NULL for 
	 * contextType and userID.  This results in deletion of all level ADMIN entries only.  
	 * 
	 * @param settingLevel setting level specified by the caller as ADMIN, USER_CONTEXT_GLOBAL or USER_CONTEXT_SPECIAL
	 * @param contextType OPTIONAL but should be included with either data operation to prevent broad non-specific deletes
	 * @param userID OPTIONAL but should be included with either data operation to prevent broad non-specific deletes
	 * @param courseID only with USER_CONTEXT_SPECIAL settings
	 */
	public static void resetMethodSettings(SettingLevel settingLevel, ContextType contextType, Id userId, Id courseId)
	{
		NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
		NautilusToolbox.assertNotNull(contextType, "contextType");
		
		// Every level except ADMIN needs a valid user so the delete stays limited to that user's
		// rows.
		if (!settingLevel.equals(SettingLevel.ADMIN))
		{
			NautilusToolbox.assertParam(Id.isValid(userId), "userId", "userId is invalid for calling resetMethodSettings");
		}
		  
	   _methodSettingsDao.removeMethodSettings(settingLevel, contextType, userId, courseId);
	}

	/**
	 * Deletes the setting at this specific setting level and context having value(s) for these 
	 * attributes.  For the specific case of "ADMIN" level tasks this call passes in a NULL for 
	 * contextType and userID.  This results in deletion of all level ADMIN entries only.  
	 * 
	 * @param settingLevel setting level specified by the caller as ADMIN, USER_CONTEXT_GLOBAL or USER_CONTEXT_SPECIAL
	 * @param userID OPTIONAL but should be included with either data operation to prevent broad non-specific deletes
	 * @param contextType OPTIONAL but thread carefully, delete only what you want to over write
	 */
	public static void resetGeneralSettings(GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
		  
		// For non-admin levels both a user and a context are required so the delete is scoped.
		if (!settingLevel.equals(GeneralSettingLevel.ADMIN))
		{
			NautilusToolbox.assertParam(Id.isValid(userId), "userId", "userId is invalid for calling resetGeneralSettings");
			NautilusToolbox.assertNotNull(contextType, "contextType");
		}
		
	   _generalSettingsDao.removeGeneralSettings(settingLevel, userId, contextType);
	}
	
	/**
	 * This method persists the setting as a single transaction to the DB with optimized actions depending
	 * upon the setting level for the specific setting being passed in.  Admin settings actually need two 
	 * separate operations executed if the CAN_USER_CHANGE flag is turned on within this transaction which
	 * can or cannot enable something.  So even though the states same level rule is applied, the single 
	 * transaction pattern does not apply.
	 * 
	 * Settings passed into this method are used to exact requirements for the context and setting level the 
	 * settings are to be persisted.  So a NotificationGeneralSetting object is used as the model to get, null
	 * or set to an invalid value causes the method to throw an exception.
	 * 
	 * @param settings is a collection of NotificationGeneralSetting objects
	 * @param settingLevel specifies the level of setting: ADMIN, USER_CONTEXT_SPECIFIC
	 * @param userId is the optional user id, required and must be valid for USER_CONTEXT_SPECIFIC settings
	 * @param contextType the specific context type to load
	 * @throws NotificationException if there was an issue with any of the parameters passed in or saving
	 */
	public static void saveGeneralSettings(List<NotificationGeneralSetting> settings, 
			GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		if (settings != null && settings.size() > 0)
		{
			NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
			
			if (!settingLevel.equals(GeneralSettingLevel.ADMIN))
			{
				NautilusToolbox.assertParam(Id.isValid(userId), "userId", 
						"Invalid user id passed to saveGeneralSettings for user setting leve.");
				NautilusToolbox.assertNotNull(contextType, "contextType");
			}
			
			// Get all the current settings.  Remember this could be the ADMIN level only or user settings level	
			// We do this to track locally in the HW what we will or must delete removing from this
			// Dictionary as we get the DB notification of an update or save
			Map<String, NotificationGeneralSetting> currentSettings = getGeneralSettings(settingLevel, userId, contextType);
			
			for (NotificationGeneralSetting inputSetting : settings)
			{
				try
				{
					// Now since we know the DAO returns a value even if it was being created, we can just call the save
					// code since it does this find operation as well

					if (currentSettings.containsKey(inputSetting.getAttributeName()))
					{
						// Need to know the CURRENT state and just save since an admin level value will 
						// exists at the very lowest context type which is COURSE
						NotificationGeneralSetting currentSetting = 
							currentSettings.remove(inputSetting.getAttributeName());

						boolean currentCanUserChange = currentSetting.getCanUserChange();
						String currentValue = currentSetting.getAttributeValue();
						
						// This is to be sure the user didn't pass in nulls and set it
						inputSetting.setGeneralSettingLevel(settingLevel);
						
						if (settingLevel.equals(GeneralSettingLevel.ADMIN))
						{
							// Persist the admin setting if it is new or its value changed
							if (!Id.isValid(currentSetting.getId()) || !StringUtil.isEqual(currentValue, inputSetting.getAttributeValue()))
							{
								currentSetting.setOwnerUserId(null);
								currentSetting.setAttributeValue(inputSetting.getAttributeValue());
								currentSetting.setCanUserChange(inputSetting.getCanUserChange());
								// Null this value in here even if the object has it and does not really apply
								currentSetting.setContextType(null);
								_generalSettingsDao.persist(currentSetting);
							}
							
							// This is where we perform the much larger over write of potentially all 
							// user specific settings.  Any change to Can User Change from TRUE to FALSE
							// will have an impact on the current state of a setting and therefore 
							// force an over write for all user/course pairs.  
							if (!inputSetting.getCanUserChange() || currentCanUserChange != inputSetting.getCanUserChange())
							{
								// This will ensure that the same CAN_user_Change value is working here
								currentSetting.setCanUserChange(inputSetting.getCanUserChange());
								currentSetting.setAttributeValue(inputSetting.getAttributeValue());
								_generalSettingsDao.updateValueAndCanUserChangeForAll(currentSetting, true);
							}
						}
						else
						{
							// Check we have something already and if not
                            // Also we check that the current state does not perform this action
                            if (!Id.isValid(currentSetting.getId()) ||
                            	(currentCanUserChange && !StringUtil.isEqual(currentValue, inputSetting.getAttributeValue())))
                            {	
                            	currentSetting.setOwnerUserId(userId);
                            	currentSetting.setAttributeValue(inputSetting.getAttributeValue());
                            	currentSetting.setGeneralSettingLevel(settingLevel);
                            	currentSetting.setContextType(contextType);
                            	_generalSettingsDao.persist(currentSetting);
                            }
						}
					}
				}
				catch (Exception e)
				{
					// Add logging and rethrow on exception
					NautilusToolbox.logError("Failed save general setting for attribute name: " + inputSetting.getAttributeName() 
						+ ", attribute value: " + inputSetting.getAttributeValue() + ", setting level: " 
						+ inputSetting.getGeneralSettingLevel().name() + ", userId: " + inputSetting.getOwnerUserId(), e);
					
					throw new NotificationException(getLocalizedString(FAILED_TO_SAVE_ERROR), e);
				}
				
			}
			
			// Now we have to persist any remaining unsaved objects within the Map
			if (currentSettings.size() > 0)
			{
				for (NotificationGeneralSetting setting : currentSettings.values())
				{
					// We do not waste time with persistence call to re-save a value again
					if (!Id.isValid(setting.getId()))
					{
						if (settingLevel.equals(GeneralSettingLevel.ADMIN))
						{
							setting.setOwnerUserId(null);
							setting.setGeneralSettingLevel(settingLevel);
							setting.setContextType(null);
							_generalSettingsDao.persist(setting);
						}
						else
						{
							setting.setOwnerUserId(userId);
							setting.setGeneralSettingLevel(settingLevel);
							setting.setContextType(contextType);
							_generalSettingsDao.persist(setting);
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method converts any source or evenet type into the event type that is used in the settings database.
	 * Primarily this is used as a way redirect old settings in develop code to something the 
	 * existing settings mechanism can handle.
	 * 
	 * @param sourceType currently used by the caller
	 * @param eventType currently used by the caller
	 * @return the registered event type, or the given event type if there is no mapping
	 */
	public static String getRegisteredEventType(String sourceType, String eventType)
	{
		String registeredEventType = eventType;
		
		Map<String, String> eventTypeToRegisteredEventTypeMap =  
			_sourceTypeToEventTypeTranslationMap.get(sourceType);
		
		if (eventTypeToRegisteredEventTypeMap != null && eventTypeToRegisteredEventTypeMap.size() > 0)
		{
			// A missing or empty translation falls back to the given event type; a source type
			// with no map returns it unchanged.
			registeredEventType = eventTypeToRegisteredEventTypeMap.get(eventType);
			
			// If there is no translation mapping, then we use the event type passed in
			if (StringUtil.isEmpty(registeredEventType))
			{
				registeredEventType = eventType;
			}
		}
	
		return registeredEventType;
	}
	
	/**
	 * @param userId is the user to whom these setting correspond
	 * @return Set of course Ids with settings for this user
	 */
	public static Set<Id> getCourseIdsWithCustomMethodSettings(Id userId)
	{
		return _methodSettingsDao.loadCourseIdsWithCustomSettings(userId);
	}
}
