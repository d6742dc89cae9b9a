/*
 * Resolves course and membership placeholders from a course and an optional membership, comparing
 * method names ignoring case. When the course is null every lookup is skipped and null is
 * returned, and any exception raised inside the lookups is rethrown wrapped in
 * NestedRuntimeException. Label methods read the common resource bundle and pick a message by
 * whether the course's service level is COMMUNITY.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class CourseResolver implements ResolverComponent
{
  private Course _course = null;
  /**
   * Stays null when the one-argument constructor is used, which makes role resolve to null.
   */
  private CourseMembership _courseMembership = null;

  /**
   * @param course
   */
  public CourseResolver(Course course)
  {
    _course = course;
  }

  /**
   * @param course
   * @param courseMembership
   */
  public CourseResolver(Course course, CourseMembership courseMembership)
  {
    _course = course;
    _courseMembership = courseMembership;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "course", "membership" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (_course != null)
    {
      try
      {
        // The common bundle is fetched on every call before the method name is checked, so an
        // exception from fetching it surfaces for every method, not only the label ones.
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle bundle = bundleMgr.getBundle("common");

        if (method.equalsIgnoreCase("pk_string"))
        {
          return _course.getId().toExternalString();
        }
        else if (method.equalsIgnoreCase("course_id") || method.equalsIgnoreCase("id"))
        {
          return _course.getCourseId();
        }
        else if (method.equalsIgnoreCase("batch_uid"))
        {
          return _course.getBatchUid();
        }
        else if (method.equalsIgnoreCase("crumb_id"))
        {
          // For a title Biology and course id BIO101 this yields Biology (BIO101); a null or empty
          // title gives just the course id.
          if (_course.getTitle() != null && _course.getTitle().length() > 0)
          {
            return _course.getTitle() + " (" + _course.getCourseId() + ")";
          }
          return _course.getCourseId();
        }
        else if (method.equalsIgnoreCase("service_level_label"))
        {
          // Community courses get the organization label; any other service level, including null,
          // gets the course label.
          if (_course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
          {
            return bundle.getString("common.service_level_label.organization");
          }
          else
          {
            return bundle.getString("common.service_level_label.course");
          }
        }
        else if (method.equalsIgnoreCase("service_level_label_lc"))
        {
          if (_course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
          {
            return bundle.getString("common.service_level_label_lc.organization");
          }
          else
          {
            return bundle.getString("common.service_level_label_lc.course");
          }
        }
        else if (method.equalsIgnoreCase("course_name"))
        {
          return _course.getTitle();
        }
        else if (method.equalsIgnoreCase("url"))
        {
          String strURL = "";

          // The cast assumes the file manager registered for Course.DATA_TYPE is a
          // CourseFileManager; a mismatch throws and is wrapped like any other failure.
          CourseFileManager cMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
          strURL = cMgr.getWebRootDirectory(_course);

          return strURL;
        }
        else if (method.equalsIgnoreCase("role"))
        {
          if (_courseMembership != null)
          {
            CourseMembership.Role r = _courseMembership.getRole();
            // A membership whose role is null resolves to null rather than throwing.
            if (r == null) return null;

            return r.getIdentifier();
          }
        }
      }
      catch (Exception e)
      {
        throw new NestedRuntimeException(e);
      }
    }

    return null;
  }

}
