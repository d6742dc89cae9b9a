/*
 * Maps one row of lms_course_role_mapping, linking an LMS integration to a course role and a
 * string of LMS role ids. The annotations name each column and, through def, its property name,
 * and @RefersTo marks the integration and role columns as references to those types. The accessors
 * simply read and write the fields.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.security.CourseRole;

@Table("lms_course_role_mapping")
public class LmsCourseRoleMapping extends AbstractIdentifiable
{
  public final static DataType DATA_TYPE = new DataType(LmsCourseRoleMapping.class);

  /**
   * Starts as Id.UNSET_ID rather than null, so a new mapping refers to no integration until one is
   * set.
   */
  @Column(value = "lms_integrations_pk1", def = "lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _lmsIntegrationId = Id.UNSET_ID;

  @Column(value = "course_roles_role", def = "courseRolesRole")
  @RefersTo(CourseRole.class)
  private String _courseRolesId = null;

  @Column(value = "lms_role_ids", def = "lmsRoleIds", multiByte = true)
  private String _lmsRoleIds = null;

  public Id getLmsIntegrationId() {
    return _lmsIntegrationId;
  }

  public void setLmsIntegrationId(Id integrationId) {
    _lmsIntegrationId = integrationId;
  }

  public String getCourseRolesRole() {
    return _courseRolesId;
  }

  public void setCourseRolesRole(String courseRolesId) {
    _courseRolesId = courseRolesId;
  }

  public String getLmsRoleIds() {
    return _lmsRoleIds;
  }

  public void setLmsRoleIds(String lmsRoleIds) {
    _lmsRoleIds = lmsRoleIds;
  }
}
