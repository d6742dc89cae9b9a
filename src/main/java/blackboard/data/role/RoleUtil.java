package blackboard.data.role;

import blackboard.base.BbEnum;
import blackboard.data.course.CourseMembership;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.Entitlements;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers over course roles ({@link CourseMembership.Role} and the {@link CourseRole} rows behind them).
 */
public class RoleUtil
{
  /**
   * The localized name of a role in a course context.
   */
  public static String getCourseRoleName(CourseMembership.Role role)
  {
    CourseRole dbRole = role.getDbRole();
    // Falls back to the identifier when the role has no db row behind it.
    return dbRole == null ? role.getIdentifier() : dbRole.getCourseName();
  }

  public static boolean isGuestRole(CourseMembership.Role role)
  {
    // A null role is neither a guest nor a student.
    return role != null && CourseRole.Ident.isGuest(role.getIdentifier());
  }

  public static boolean isStudentRole(CourseMembership.Role role)
  {
    return role != null && CourseRole.Ident.isStudent(role.getIdentifier());
  }

  /**
   * An instructor role is the instructor itself or a role that acts as instructor.
   */
  public static boolean isInstructorRole(CourseMembership.Role role)
  {
    if (role == null)
    {
      return false;
    }
    // The built-in instructor matches by identifier even without a db row. Any other role counts
    // only when its row acts as instructor.
    if (CourseRole.Ident.Instructor.getIdentifier().equals(role.getIdentifier()))
    {
      return true;
    }
    CourseRole dbRole = role.getDbRole();
    return dbRole != null && dbRole.isActAsInstructor();
  }

  public static Set<CourseMembership.Role> getAllCourseRolesWithEntitlement(String entitlementUid)
  {
    return getAllCourseRolesWithEntitlements(Collections.singleton(entitlementUid));
  }

  /**
   * All course roles (fixed and removable) that hold at least one of the given entitlements.
   */
  public static Set<CourseMembership.Role> getAllCourseRolesWithEntitlements(Collection<String> entitlementUids)
  {
    Set<CourseMembership.Role> roles = new LinkedHashSet<CourseMembership.Role>();
    // Roles without entitlements are skipped. The result keeps getValues() order and holds each
    // role once, since the inner loop stops at the first match.
    for (CourseMembership.Role role : CourseMembership.Role.getValues())
    {
      Entitlements entitlements = role.getEntitlements();
      if (entitlements == null)
      {
        continue;
      }
      for (Entitlement entitlement : entitlements)
      {
        if (entitlementUids.contains(entitlement.getEntitlementUid()))
        {
          roles.add(role);
          break;
        }
      }
    }
    return roles;
  }

  /**
   * The name under which a modifier's course role identifier is written to an archive: the role's field name
   * (e.g. INSTRUCTOR), or the identifier itself for a role that has none.
   */
  public static String getModifierRoleName(String roleIdentifier)
  {
    CourseMembership.Role role = CourseMembership.Role.fromIdentifier(roleIdentifier);
    // Unknown identifiers pass through unchanged, and getModifierRoleIdentifier returns them
    // unchanged too, so they survive a round trip.
    return role == null ? roleIdentifier : role.toFieldName();
  }

  /**
   * The reverse of {@link #getModifierRoleName(String)}.
   */
  public static String getModifierRoleIdentifier(String roleName)
  {
    // Linear scan over every role value; a name that matches no field name is returned as is.
    for (BbEnum value : BbEnum.getValues(CourseMembership.Role.class))
    {
      if (value.toFieldName().equals(roleName))
      {
        return ((CourseMembership.Role) value).getIdentifier();
      }
    }
    return roleName;
  }
}
