package blackboard.platform.batch;

import blackboard.data.course.CourseMembership;
import blackboard.platform.security.CourseRole;
import blackboard.util.StringUtil;

/**
 * Course roles as a batch file names them: by identifier (e.g. P), field name (e.g. INSTRUCTOR), or the
 * role's name in a course or, for an organization, in an organization.
 */
public class BatchUtil
{
  /**
   * The role the text names; Student for an empty text, null for a text that names no role.
   */
  public static CourseMembership.Role getRoleFromString(String roleText, boolean isOrg)
  {
    if (StringUtil.isEmpty(roleText))
    {
      return CourseMembership.Role.DEFAULT;
    }
    // Trimmed and compared case-insensitively against identifier, field name and name, in
    // getValues order. The first role that matches wins.
    String text = roleText.trim();
    for (CourseMembership.Role role : CourseMembership.Role.getValues())
    {
      if (text.equalsIgnoreCase(role.getIdentifier()) || text.equalsIgnoreCase(role.toFieldName())
          || text.equalsIgnoreCase(getName(role, isOrg)))
      {
        return role;
      }
    }
    return null;
  }

  /**
   * The roles a batch file can name, comma separated: identifiers, with their names when withNames.
   */
  public static String getRoleList(boolean withNames, boolean isOrg)
  {
    StringBuilder buf = new StringBuilder();
    for (CourseMembership.Role role : CourseMembership.Role.getValues())
    {
      if (buf.length() > 0)
      {
        buf.append(", ");
      }
      buf.append(role.getIdentifier());
      // A role with no name is listed by its identifier alone, even when withNames is set.
      String name = withNames ? getName(role, isOrg) : null;
      if (name != null)
      {
        buf.append(" (").append(name).append(')');
      }
    }
    return buf.toString();
  }

  private static String getName(CourseMembership.Role role, boolean isOrg)
  {
    CourseRole dbRole = role.getDbRole();
    // A role with no db role has no name, so it can be named only by identifier or field name.
    if (dbRole == null)
    {
      return null;
    }
    return isOrg ? dbRole.getOrgName() : dbRole.getCourseName();
  }
}
