package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.util.resolver.Resolver;

public class NavigationApplicationUtil
{

  /**
   * This call only loads the system setting for the course tool,
   * does not take cooresponding organization or system level tool settings into account.
   */
  public static boolean loadIsSysCourseAppEnabled(CourseNavigationApplicationType appType)
      throws KeyNotFoundException, PersistenceException {
    // Reads only the mask bit passed as 2, which this class uses for the course-level system
    // setting. The organization bit (4) and the system bit (1) are not read here.
    return loadApplication( appType.getApplicationString(), 2);
  }

  /**
   * Loads the system setting for the course tool, combined with the
   * cooresponding organization and system level tool settings.
   */
  public static boolean loadIsSysCourseAppEnabledComplete(CourseNavigationApplicationType appType)
        throws KeyNotFoundException, PersistenceException
  {
    // Evaluation stops at the first true term. Each later term also needs the course bit to be
    // true, so the result is true exactly when that bit is set.
    return loadIsSysCourseAppEnabled(appType)
           || (loadIsSysCourseAppEnabled(appType) && loadIsSysOrgAppEnabled(appType))
           || (loadIsSysCourseAppEnabled(appType) && loadIsSysOrgAppEnabled(appType) && loadIsSysAppEnabled(appType.getApplicationString()));
  }

  /**
   * This call only loads the system setting for the org tool,
   * does not take cooresponding system level tool settings into account.
   */
  public static boolean loadIsSysOrgAppEnabled(CourseNavigationApplicationType appType)
      throws KeyNotFoundException, PersistenceException {
    // Reads only the mask bit passed as 4, which this class uses for the organization-level system
    // setting.
    return loadApplication( appType.getApplicationString(), 4);
  }

  /**
   * Loads the system setting for the org tool, combined with the
   * cooresponding course and system level tool settings.
   */
  public static boolean loadIsSysOrgAppEnabledComplete(CourseNavigationApplicationType appType)
      throws KeyNotFoundException, PersistenceException
  {
    // Evaluation stops at the first true term. If the organization bit is false, the later terms
    // also need it to be true, so the result is true exactly when that bit is set.
    return loadIsSysOrgAppEnabled(appType)
           || (loadIsSysCourseAppEnabled(appType) && loadIsSysOrgAppEnabled(appType))
           || (loadIsSysCourseAppEnabled(appType) && loadIsSysOrgAppEnabled(appType) && loadIsSysAppEnabled(appType.getApplicationString()));
  }

  /**
   * This call only loads the system setting for the tool,
   * does not take any org or course level setting into account.
   */
  public static boolean loadIsSysAppEnabled (String appName)
      throws KeyNotFoundException, PersistenceException {
    // Bit 1 of the same application's mask holds the system-wide setting. This is the same row
    // that loadIsSysCourseAppEnabled and loadIsSysOrgAppEnabled read.
    return loadApplication( appName, 1);
  }

  /**
   * Generic code to load a value of the navigation application's enabled mask by appname
   * @return the mask value for the given bit
   */
  private static boolean loadApplication( String appName, int maskValue )
    throws KeyNotFoundException, PersistenceException
  {
    // Each call loads the application row again. The Complete variants can trigger several loads
    // for one check.
    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    NavigationApplication application = appLoader.loadByApplication(appName);
    Mask enabledMask = application.getIsEnabledMask();
    // The int is passed to Mask.getValue as given. This class uses 1 for the system setting, 2 for
    // the course setting and 4 for the organization setting.
    return enabledMask.getValue( maskValue );
  }

  /**
   * This call only finds out whether a CourseNavigationApplication db row exists
   * represents an enabled Course Tool. Does not take any system or organization
   * level tool channel settings.
   *
   * Returns false if no such row is found.
   */
  public static boolean loadIsCourseToolEnabled (CourseNavigationApplicationType appType,
                                                 Id courseId)
    throws KeyNotFoundException, PersistenceException
  {
    CourseNavigationApplicationDbLoader  courseApp =
         CourseNavigationApplicationDbLoader.Default.getInstance();
    CourseNavigationApplication app =
         courseApp.loadByCourseIdAndApplication(courseId, appType.getApplicationString());
    // A missing row counts as disabled, not as an error. Other persistence failures still reach
    // the caller as exceptions.
    if (app != null && app.getIsEnabled())
      return true;
    else
      return false;
  }

  /**
   * This call finds out the setting for the course tool,
   * does take cooresponding organization and system level tool settings into account.
   */
  public static boolean loadIsCourseToolAndSysCourseAppEnabled (CourseNavigationApplicationType appType,
                                                                Id courseId)
    throws KeyNotFoundException, PersistenceException
  {
    // The system-level check runs first. If it fails, the per-course row is never loaded.
    if (loadIsSysCourseAppEnabledComplete(appType)
         && loadIsCourseToolEnabled(appType, courseId))
      return true;
    else
      return false;
  }

  /**
   * This call finds out the setting for the organization tool,
   * does take cooresponding course and system level tool settings into account.
   */
  public static boolean loadIsCourseToolAndSysOrgAppEnabled (CourseNavigationApplicationType appType,
                                                             Id courseId)
    throws KeyNotFoundException, PersistenceException
  {
    // Same order as the course variant, but it uses the organization-level system setting.
    if (loadIsSysOrgAppEnabledComplete(appType)
         && loadIsCourseToolEnabled(appType, courseId))
      return true;
    else
      return false;
  }

  /**
   * This call will call the loadIsCourseToolAndSysOrgAppEnabled call or the
   * loadIsCourseToolAndSysCourseAppEnabled call depending on the service level than it returns
   * the result of those calls.
   */
  public static boolean loadIsCourseToolAndSysAppEnabled(CourseNavigationApplicationType appType,
                                                         Id courseId,
                                                         Course.ServiceLevel serviceLevel)
    throws KeyNotFoundException, PersistenceException
  {
    boolean bIsEnabled = false;
    // Only COMMUNITY uses the organization settings. Every other service level, including null, is
    // checked against the course settings.
    if (serviceLevel == Course.ServiceLevel.COMMUNITY)
    {
      if (loadIsCourseToolAndSysOrgAppEnabled(appType, courseId))
        bIsEnabled = true;
    }
    else
    {
      if (loadIsCourseToolAndSysCourseAppEnabled(appType, courseId))
        bIsEnabled = true;
    }
    return bIsEnabled;
  }

  /**
   * Checks the tool through loadIsCourseToolAndSysAppEnabled().
   * It works for both COMMUNITY and other service type.
   *
   * Throws an exception if the tool is disabled.
   */
  public static void assertCourseToolAndSysAppEnabled(CourseNavigationApplicationType appType,
                                                      Id courseId,
                                                      Course.ServiceLevel serviceLevel)
                                                      throws Exception
  {
    // A generic Exception is thrown, so callers cannot tell a disabled tool apart from a load
    // failure without checking the message.
    if (!loadIsCourseToolAndSysAppEnabled(appType, courseId, serviceLevel)) {
      throw new Exception("Tool is unavailable.");
    }
  }

  /**
   * Load navigation string by application name and view type
   *
   * @param applicationName - name of the application
   * @param isReadOnly - whether the course entry instead of the control panel entry is used
   * @return the resolved link of the navigation item
   */
  public static String loadNavigationItemByApplicationNameAndViewType(String applicationName, boolean isReadOnly)
  throws KeyNotFoundException, PersistenceException
  {
    // When isReadOnly is false, the control panel entry is looked up. When it is true, the course
    // entry is looked up.
    NavigationItem.ComponentType type = NavigationItem.ComponentType.CP_ENTRY;
    if (isReadOnly)
      type = NavigationItem.ComponentType.COURSE_ENTRY;

    // The third argument is passed as null. The returned item is dereferenced directly, so a null
    // result would fail on the next line.
    NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(applicationName, type, null);
    Resolver resolver = Resolver.getDefaultResolver();
    // getHref follows bridge items and localizes documentation links before the resolver sees the
    // string.
    String link = resolver.resolve(navItem.getHref());
    return link;
  }

  
}
