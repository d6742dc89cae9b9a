package blackboard.data.course;

import blackboard.data.coursemap.CourseNavigationUtil;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Utility Class for Course-Tools.
 */
public class CourseToolUtil
{
  private static final String APP_RESOURCE_BUNDLE = "application";
  private static final String APP_CONTENT_BUNDLE = "content";
	
  /**
   * Determines whether a particular course tool should be available to the user for the given context.
   * 
   * @param application The application name of the course tool
   * @return boolean true if the course tool is available to the user. False otherwise.
   * @throws PersistenceException Is thrown for persistence exceptions.
   */
  public static boolean isToolAvailableForCurrentCourseUser(String application) throws PersistenceException
  {
    // User, course and membership all come from the current request context.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return isToolAvailableForCourseUser(application, ctx.getUser(), ctx.getCourse(), ctx.getCourseMembership()); 
  }
  
  /**
   * Determines whether a particular course tool should be available to the user for the given context.
   * 
   * @param application The application name of the course tool
   * @param membership The CourseMembership of the user asking.
   * @return boolean true if the course tool is available to the user. False otherwise.
   * @throws PersistenceException Is thrown for persistence exceptions.
   */
  public static boolean isToolAvailableForCourseUser(String application, CourseMembership membership) throws PersistenceException
  {
    // Both records are loaded from the membership, so it must carry valid course and user ids.
    Course course = CourseDbLoader.Default.getInstance().loadById(membership.getCourseId());
    User user = UserDbLoader.Default.getInstance().loadById(membership.getUserId());
    return isToolAvailableForCourseUser(application, user, course, membership);
  }
  
  /**
   * Determines whether a particular course tool should be available to the user for the given context.
   * The user's membership in the course is loaded if it exists.
   * 
   * @param application The application name of the course tool
   * @param user The user asking.
   * @param course The Course being queried in.
   * @return boolean true if the course tool is available to the user. False otherwise.
   * @throws PersistenceException Is thrown for persistence exceptions.
   */
  public static boolean isToolAvailableForCourseUser(String application, User user, Course course) throws PersistenceException
  {    
    // A missing membership is not an error: the lookup failure is logged and the check goes on
    // with a null membership, so only system roles can mark the user as a guest.
    CourseMembership membership = null;
    try
    {
      membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), user.getId());
    }
    catch(KeyNotFoundException knfe)
    {
      LogServiceFactory.getInstance().logDebug("No membership for user <" + user.getUserName() + "> and course <" + course.getCourseId() + ">.");
    }
    catch(PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception loading membership for user <" + user.getUserName() + "> and course <" + course.getCourseId() + ">.");
    }
    
    return isToolAvailableForCourseUser(application, user, course, membership);
  } 
  
  /**
   * Determines if a particular tool is available for a given user.
   * @param application
   * @param user
   * @param course
   * @param membership
   * @return true if the course tool is available to the user
   * @throws PersistenceException 
   */
  private static boolean isToolAvailableForCourseUser(String application, User user, Course course, CourseMembership membership) throws PersistenceException
  {
    // A null or empty application name skips every check and the tool is reported as available.
    if(StringUtil.notEmpty(application))
    {
      NavigationApplication na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application);
      
      if(na == null)
      {
        // The tool name has no navigation application record, so it is never available.
        return false;
      }

      // Loads the course's copy of the navigation application, creating one if needed; a null
      // result means the tool cannot be shown.
      CourseNavigationApplication cna = CourseNavigationUtil.getOrCreateCourseNavAppForCourse(course.getId(), na);
      if(cna == null)
      {
        return false;
      }

      Course.ServiceLevel courseServiceLevel = course.getServiceLevelType();
      // mask bit for full courses or for organizations
      int mask = (courseServiceLevel == Course.ServiceLevel.FULL ? 2 : 4);

      // The tool has to be on both at the system level for this kind of course and in this
      // particular course.
      if(!na.getIsEnabledMask().getValue(mask) || !cna.getIsEnabled())
      {
        return false;
      }

      // A user counts as a guest here either by system role or by a guest course role; both the
      // system-wide guest flag and the course guest flag must allow the tool.
      if(user.getSystemRole() == User.SystemRole.GUEST || (membership != null && RoleUtil.isGuestRole(membership.getRole())))
      {
        if(!na.getAllowGuestMask().getValue(mask) || !cna.getAllowGuests())
        {
          return false;
        }
      }

      // Observers are checked only by system role, never by course role.
      if(user.getSystemRole() == User.SystemRole.OBSERVER)
      {
        if(!na.getAllowObserverMask().getValue(mask) || !cna.getAllowObservers())
        {
          return false;
        }
      }
    }
  
    return true;
  }
  
  /**
   * Checks whether a particular user is a guest for a given course. This includes
   * users who are guests at the system level, but have not enrolled in this course.
   * 
   * @param user
   * @param membership
   * @return true if user is guest in this course, false otherwise.
   */
  public static boolean isGuestUser(User user, CourseMembership membership)
  {
	// A system guest counts as a guest only when there is no membership; once a membership exists,
	// only its course role decides, even for a system guest.
	if((membership == null && user.getSystemRole()== User.SystemRole.GUEST)
	          || (membership != null && RoleUtil.isGuestRole(membership.getRole())))
	{
      return true;
	}
	return false;
  }
  
  /**
   * Get list of SimpleCourseNavigationApplication.
   * 
   * @param courseId CourseId for which tools are required.
   * @param type
   * @param filter
   * @param excludeInUseItems
   * @return List of SimpleCourseNavigationApplication
   * @throws PersistenceException
   */
  public static List<SimpleCourseNavigationApplication> getCourseToolsByTypeAndFilter(Id courseId, 
      NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems) throws PersistenceException 
  {
    // A null filter is allowed and replaced below, but a null type or course id is rejected.
    if(type == null || courseId == null)
    {
      throw new IllegalArgumentException("Invalid arguments passed to getCourseToolsByTypeAndFilter in ManagedToolItem.");
    }
    
    // if no filter is given, then set it to NavigationApplicationDbLoader.Filter.BB by default.
    if(filter == null)
    {
      filter = NavigationApplicationDbLoader.Filter.BB;
    }
    
    CourseNavigationApplicationDbLoader appLoader = CourseNavigationApplicationDbLoader.Default.getInstance();
    // The loaded tools are relabelled and sorted before they are returned.
    return sortCourseTools(appLoader.getSimpleCourseNavAppByTypeAndFilterForCourseMenu(courseId, type, filter, excludeInUseItems));      
  }
  
  /**
   * Sort list of SimpleCourseNavigationApplication
   * 
   * @param unsortedList List to be sorted.
   * @return List of SimpleCourseNavigationApplication object.
   * @throws PersistenceException
   */  
  public static List<SimpleCourseNavigationApplication> sortCourseTools(List<SimpleCourseNavigationApplication> unsortedList) throws PersistenceException
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("coursemenu");
    // Disabled tools keep their place in the list but get this marker added to their label.
    String unavailableToolSymbol = bundle.getString("unavailableToolSymbol");
    
    List<SimpleCourseNavigationApplication> result = new ArrayList<SimpleCourseNavigationApplication>();
    // A TreeMap keyed on the final label gives alphabetical order; two tools that end up with the
    // same label collapse, and the one read later wins.
    Map<String, SimpleCourseNavigationApplication> resultMap = new TreeMap<String, SimpleCourseNavigationApplication>();
    
    if(unsortedList != null)
    {
      boolean isPortfolioEnabled = PortfolioToolsUtil.isPortfolioAvailable();
      
      for (SimpleCourseNavigationApplication app : unsortedList)
      {
        // skip if is a portfolio dependent tool and not available, or a content tool
        if((PortfolioToolsUtil.isPortolioDependentCourseTools(app.getApplicationName()) && !isPortfolioEnabled) || app.getApplicationName().contains(APP_CONTENT_BUNDLE))
        {
          continue;
        }
        String strLabel = getLocalizedLabelForCourseTools(app.getApplicationLabel(), app.getPluginId(), APP_RESOURCE_BUNDLE);        

        if(!app.isEnabled())
        { 
          strLabel += " " + unavailableToolSymbol;
        }
        // This changes the label on the caller's objects, so the objects in the input list get the
        // localized label too.
        app.setApplicationLabel(strLabel);
        
        // Add the tool to the map, 
        // which will be sorted by label
        resultMap.put(strLabel, app);
          
      }//for      
      // Add all the values of the map to our return object.
      result.addAll(resultMap.values());
    }//if(unsortedList != null)
      
    return result;
  }//sortCourseTools
  
  /**
   * Get the localized string for the tool label
   * @param strLabelKey
   * @param strPluginId
   * @param strResourceBundle
   * @return the localized label, or the key itself if none is found
   * @throws PersistenceException 
   */
  public static String getLocalizedLabelForCourseTools(String strLabelKey, String strPluginId, String strResourceBundle) throws PersistenceException
  {
    // A null or empty key returns an empty string, not null.
    String strLabel = "";
    
    if(StringUtil.notEmpty(strLabelKey))
    {
        if(StringUtil.notEmpty(strPluginId))
        {
          // A plugin id string that cannot be parsed gives UNSET_ID, and lookup then goes straight
          // to the service bundle.
          Id pluginId = Id.generateId(PlugIn.DATA_TYPE, strPluginId);
          if(pluginId != Id.UNSET_ID)
          {
            PlugInManager pluginMgr = PlugInManagerFactory.getInstance();
            // Only localized plugins are looked up in their own "common" bundle; any other plugin
            // falls through to the service bundle.
            if(pluginMgr.isPlugInLocalized(pluginId))
            {
              strLabel = LocalizationUtil.getBundleString("common", strLabelKey, pluginId);
            }
          }
        }
        
        // Try to get this from one of the configured Service Bundles
        // This could also be a plugin that is not localised
        if(StringUtil.isEmpty(strLabel))
        {          
          // With no bundle name given, the "application" bundle is used.
          if(StringUtil.isEmpty(strResourceBundle))
          {
            strResourceBundle = APP_RESOURCE_BUNDLE;
          }
          
          // Get from the appropriate Service Bundle here.
          strLabel = LocalizationUtil.getServiceBundleString(strResourceBundle, strLabelKey);
        }
        
        // When nothing is found, the raw key is shown as the label.
        if (StringUtil.isEmpty(strLabel))
        {
          // No resource found, fall back to the key itself
          strLabel = strLabelKey;
        }
    }
    
    return strLabel;
  }
}
