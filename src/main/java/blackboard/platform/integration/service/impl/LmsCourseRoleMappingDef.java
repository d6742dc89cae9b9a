/*
 * Adds three string name constants for an LMS course role mapping to the definitions inherited
 * from BbObjectDef.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

public interface LmsCourseRoleMappingDef
    extends BbObjectDef
{

    public static final String LMS_INTEGRATION_ID = "lmsIntegrationId";
    public static final String COURSE_ROLES_ROLE = "courseRolesRole";
    public static final String LMS_ROLE_IDS = "lmsRoleIds";
}
