package blackboard.platform.coursemenu;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.platform.context.Context;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells whether the page being shown is the course's entry point.
 */
public interface CourseEntryPointSupport
{
  /**
   * Declares Exception, so callers must handle any failure of the check itself.
   */
  boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic, Context context)
    throws Exception;
}
