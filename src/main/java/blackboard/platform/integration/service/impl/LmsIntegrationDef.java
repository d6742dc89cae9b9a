/*
 * Property-name constants for LmsIntegration, naming the fields used in queries and criteria. The
 * loader's query strings, such as "longName", "tabId" and "delegationPriority", match these
 * values.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * These strings are property names, not user-visible text, so the warning for non-externalized
 * strings is suppressed.
 */
@SuppressWarnings("nls")
public interface LmsIntegrationDef extends IdentifiableDef {
    // The property names
    String SHORT_NAME = "shortName";
    String LONG_NAME = "longName";
    String IS_INTEGRATION_ACTIVE = "integrationActive";
    String INSTITUTION_ROLE_ID = "roleId";
    String CREATED_DATE = "createdDate";
    /**
     * The loader leaves out negative priorities when a user's integrations are loaded without the
     * include-all flag.
     */
    String DELEGATION_PRIORITY = "delegationPriority";
    String INSTITUTION_GLCID = "institutionGlcid";
    String DATA_SOURCE_ID = "dataSourceId";
    String SSO_SETTINGS = "ssoSettings";

    String TAB_ID = "tabId";

    String AUTO_CONVERT_USERS = "autoConvertUsers";

    String CAN_EDIT_CONVERTED = "canEditConverted";

    String TARGET_SYSTEM = "targetSystem";

    /** Settings related to authentication. */
    String AUTH_SETTINGS = "authSettings";

    /** The version of the Connector */
    String CONNECTOR_VERSION = "connectorVersion";

    String RESOLUTION_STRING = "resolutionString";
    /** Determines the use case for the resolution string */
    String RESOLUTION_USE_CASE = "resolutionUseCase";
    String RESOLUTION_STRING_TYPE = "resolutionStringType";

    String DELETE_PENDING = "deletePending";
}
