package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Names the UserLmsIntegration properties used as query keys; the loader filters on USER_ID and
 * LMS_INTEGRATION_ID to select a single link row.
 */
public interface UserLmsIntegrationDef extends BbObjectDef {
    public static final String USER_ID = "userId";
    public static final String LMS_INTEGRATION_ID = "lmsIntegrationId";
    public static final String LMS_USERNAME = "lmsUsername";
    public static final String SOURCEDID_SOURCE = "sourcedidSource";
    public static final String SOURCEDID_ID = "sourcedidId";

}
