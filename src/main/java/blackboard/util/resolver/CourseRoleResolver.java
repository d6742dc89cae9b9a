/*
 * Treats the method name itself as a course membership role field name, loads that role's
 * definition, and returns its organization name for community courses or its course name for every
 * other course.
 */
package blackboard.util.resolver;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

public class CourseRoleResolver implements ResolverComponent
{
  private final Course _course;

  public CourseRoleResolver(Course course)
  {
    _course = course;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "course_role" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    String role = method;
    // str starts as the method name and is overwritten only after the role loads, so a
    // PersistenceException leaves the method name as the result.
    String str = method;

    String roleLabel = "";

    try
    {
      CourseRoleDbLoader l = CourseRoleDbLoader.Default.getInstance();
      CourseMembership.Role r = CourseMembership.Role.fromFieldName(role);
      CourseRole crd = l.loadByCourseRole(r);

      // A null course counts as non-community here, so the course name is used.
      if (null != _course && _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
        roleLabel = crd.getOrgName();
      else
        roleLabel = crd.getCourseName();

      str = roleLabel;
    }
    catch (PersistenceException pe)
    {
      // unable to load the role; fall back to the method name
    }

    return str;
  }
}
