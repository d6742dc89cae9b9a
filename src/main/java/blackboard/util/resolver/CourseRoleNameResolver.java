/*
 * Returns the course-style or organization-style name of a fixed course role for the exact method
 * names course and org; any other method name is echoed back unchanged.
 */
package blackboard.util.resolver;

import blackboard.platform.security.CourseRole;

public class CourseRoleNameResolver implements ResolverComponent
{
  private final CourseRole _role;
  
  /**
   * @param role CourseRole
   */
  public CourseRoleNameResolver(CourseRole role)
  {
    _role = role;
  }
  
  /**
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[] { "course_role_name" };
  }
    
  /**
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {  
    String roleLabel = method;

    if(method.equals("course"))
    {
      roleLabel = _role.getCourseName();
    }
    // These are two separate ifs, but a method cannot equal both names, so at most one replaces
    // the echoed value.
    if(method.equals("org"))
    {
      roleLabel = _role.getOrgName();
    }
    
    return roleLabel;
  }
}
