package blackboard.data.coursemap;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseToolUtil;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.util.StringUtil;

/**
 * Static helpers for course navigation availability, lazily created course application records and
 * tool icons.
 */
public class CourseNavigationUtil
{
  /**
   * @param nic
   * @param user
   * @param course
   * @param membership
   * @return true or false based on whether the NavigationItem is available in 
   *         the course
   * @throws PersistenceException
   */
  public static boolean isNavigationItemAvailableInCourse(NavigationItemControl nic,
                                                          User user,
                                                          Course course,
                                                          CourseMembership membership)
  throws PersistenceException
  {
    return isNavigationItemAvailableInCourse(nic, user, course, membership, false);
  }

  /**
   * @param nic
   * @param user
   * @param course
   * @param membership
   * @return true or false based on whether the NavigationItem is available in 
   *         the course
   * @throws PersistenceException
   */
  public static boolean isNavigationItemAvailableInCourse(NavigationItemControl nic,
                                                          User user,
                                                          Course course,
                                                          CourseMembership membership,
                                                          boolean byPassGuestUsers)
  throws PersistenceException
  {
    // Starts true; any failed check below sets it false, so every check must pass.
    boolean result = true;

    // check user has access
    if(byPassGuestUsers || nic.userHasAccess(user, course, membership))
    {
      // check nav item is enabled for the course/org
      CourseNavigationItem cni =
        CourseNavigationItemDbLoader.Default_2.getInstance()
          .loadByCourseIdAndInternalHandle(course.getId(),
                                           nic.getHandle());

      // No course record for this handle means the item was never set up in the course and is
      // treated as unavailable.
      if(cni == null)
      {
        result = false;
      }
      else
      {
        // Both the tool availability and the course record's enabled flag must hold.
        if(!CourseToolUtil.isToolAvailableForCourseUser(nic.getNavigationItem().getApplication(),
                                                        user, course))
        result = false;

        if(!cni.getIsEnabled())
          result = false;
      }
    }
    else
    {
      result = false;
    }

    return result;
  }

  /**
   * @param courseId
   * @param na
   * @return CourseNavigationApplication
   * @throws PersistenceException
   */
  public static CourseNavigationApplication getOrCreateCourseNavAppForCourse(Id courseId,
                                                                             NavigationApplication na)
  throws PersistenceException
  {
    CourseNavigationApplication cna = null;
    try
    {
      CourseNavigationApplicationDbLoader cnal =
        CourseNavigationApplicationDbLoader.Default.getInstance();

      cna = cnal.loadByCourseIdAndApplication(courseId,
                                              na.getApplication());  
    }
    catch(KeyNotFoundException kfe)
    {
      // Not found: build a new record, enabled by default unless a plug-in or proxy tool says
      // otherwise.
      cna = new CourseNavigationApplication();

      cna.setApplication(na.getApplication());
      cna.setCourseId(courseId);

      boolean bIsEnabled = true;

      // A plug-in id takes precedence over a proxy tool id; with neither set the record stays
      // enabled.
      if(!na.getPlugInId().equals(Id.UNSET_ID))
      {
        try
        {
          PlugInManager pinMgr = PlugInManagerFactory.getInstance();
          PlugIn pIn = pinMgr.getPlugIn(na.getPlugInId());
          // Only a plug-in whose default is AVAILABLE starts enabled. Any error in the lookup is
          // swallowed and leaves it enabled.
          bIsEnabled = pIn.getDefaultOn().equals(PlugIn.DefaultOn.AVAILABLE);
        }
        catch(Exception ex)
        {
        }      
      }
      else if(!na.getProxyToolId().equals(Id.UNSET_ID))
      {
        // Failures here are not caught, so a proxy tool lookup error propagates to the caller.
        ProxyTool pt = ProxyToolDAO.get().loadById(na.getProxyToolId());
        bIsEnabled = pt.get_course_org_def_avail_ind();
      }

      cna.setIsEnabled(bIsEnabled);

      try
      {
        CourseNavigationApplicationDbPersister cnas =
          CourseNavigationApplicationDbPersister.Default.getInstance();
        cnas.persist(cna);
      }
      catch(ValidationException ve)
      {
        // re-throw the exception as a runtime exception
        throw new RuntimeException(ve);
      }            
    }

    return cna;
  }

  /**
   * Utility function that returns true if nav item passed in is from a plugin
   * else false.
   */
  public static boolean isNavigationItemFromPlugin(NavigationItem ni)
  {
    NavigationApplication na = null;

    try
    {
      NavigationApplicationDbLoader nal = 
        NavigationApplicationDbLoader.Default.getInstance();
      na = nal.loadByApplication(ni.getApplication());
    }
    catch(PersistenceException pe)
    {
    }

    if (na != null)
      return na.getPlugInId().getIsSet();

    return false;
  }

  /**
   * doLookupIconByApplicationname
   *
   * Returns the Icon string for the Application passed into this method
   * Calls the following Method with the default URL set
   * doLookupIconByApplicationname( final String strApplication, final String strDefaultIcon)
   *
   * @param strApplication Name of course application
   * @return String URL of the Application Image
   *
   */
  public static String doLookupIconByApplicationname( final String strApplication)
  {
    return doLookupIconByApplicationname( strApplication, "/images/ci/icons/tools_ti.gif");
  }

  /**
   * doLookupIconByApplicationname
   *
   * Returns the Icon string for the Application passed into this method
   *
   * @param strApplication Name of course application
   * @param strDefaultIcon URL of the default icon if application unknown
   * @return String URL of the Application Image
   *
   */
  public static String doLookupIconByApplicationname( final String strApplication, final String strDefaultIcon)
  {
    // Unknown application names raise IllegalArgumentException, which maps to the default icon.
    try
    {
      CourseNavigationApplicationType type = CourseNavigationApplicationType
           .getTypeByApplicationString( strApplication );
      final String iconURL = type.getIconURL();

      // A known type with an empty icon URL also falls back to the default.
      return StringUtil.notEmpty( iconURL ) ? iconURL : strDefaultIcon;
    }
    catch( IllegalArgumentException iae )
    {
      return strDefaultIcon;
    }
  }
}
