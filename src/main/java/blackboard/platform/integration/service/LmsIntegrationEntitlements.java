/*
 * Holds the four entitlement constants for viewing, creating, deleting and modifying LMS
 * integrations in system administration; permission checks match on these key strings.
 */
package blackboard.platform.integration.service;

import blackboard.platform.security.Entitlement;

public class LmsIntegrationEntitlements
{
 public static final Entitlement ENTITLEMENT_VIEW = new Entitlement("system.lmsintegration.admin.VIEW");
 public static final Entitlement ENTITLEMENT_CREATE = new Entitlement("system.lmsintegration.admin.CREATE");
 public static final Entitlement ENTITLEMENT_DELETE = new Entitlement("system.lmsintegration.admin.DELETE");
 public static final Entitlement ENTITLEMENT_MODIFY = new Entitlement("system.lmsintegration.admin.MODIFY");
}
