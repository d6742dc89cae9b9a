/*
 * Maps a row of group_users that ties a group to a course membership under a role identifier,
 * which defaults to "BB_PARTICIPANT". The getters carry NotNull constraints with message keys from
 * the "groups" bundle. validate() runs its own checks for unset ids and a null role, and reports
 * them together. getRole turns the stored identifier into a GroupRole through GroupRoleDAO on each
 * call.
 */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.group.impl.GroupRoleDAO;
import blackboard.platform.security.GroupRole;
import blackboard.platform.validation.constraints.NotNull;

@Table("group_users")
public class GroupMembership extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupMembership.class);
  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id groupId;
  @Column("course_users_pk1")
  @RefersTo(CourseMembership.class)
  private Id courseMembershipId;
  @Column("group_role")
  private String groupRoleIdentifier = "BB_PARTICIPANT";

  @NotNull(message="group.membership.group.id.required", bundle="groups")
  public Id getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(Id groupId) {
    this.groupId = groupId;
  }

  @NotNull(message="group.membership.course.mem.id.required", bundle="groups")
  public Id getCourseMembershipId()
  {
    return this.courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId) {
    this.courseMembershipId = courseMembershipId;
  }

  @NotNull(message="group.membership.group.role.required", bundle="groups")
  public String getGroupRoleIdentifier()
  {
    return this.groupRoleIdentifier;
  }

  public void setGroupRoleIdentifier(String role) {
    this.groupRoleIdentifier = role;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Nothing is cached, so each call goes to the DAO, and changing the identifier changes what the
   * next call returns.
   */
  public GroupRole getRole()
    throws KeyNotFoundException
  {
    return GroupRoleDAO.get().loadByIdentifier(getGroupRoleIdentifier());
  }

  public void validate()
    throws ValidationException
  {
    // Each failed check adds a warning to this one exception, so a caller learns about every
    // missing field at once, not just the first.
    ValidationException ve = new ValidationException();

    Id iCourseMembershipId = getCourseMembershipId();
    Id iGroupId = getGroupId();

    // Both ids are compared with Id.UNSET_ID through equals, so an id that is null, not merely
    // unset, raises NullPointerException here and adds no warning.
    if (iCourseMembershipId.equals(Id.UNSET_ID)) {
      ve.addWarning(new ValidationWarning("Required field not set", "CourseMembershipId value must be set."));
    }
    if (iGroupId.equals(Id.UNSET_ID)) {
      ve.addWarning(new ValidationWarning("Required field not set", "GroupId value must be set."));
    }
    if (getGroupRoleIdentifier() == null) {
      ve.addWarning(new ValidationWarning("Required field not set", "GroupRoleIdentifier value must be set."));
    }
    // The exception is thrown only when at least one warning was added; otherwise validate returns
    // normally.
    if (ve.getWarnings().size() > 0)
      throw ve;
  }
}
