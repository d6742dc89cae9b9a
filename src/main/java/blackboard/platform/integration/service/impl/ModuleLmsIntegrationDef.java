/*
 * Names the property keys of a module-to-LMS-integration link, used as column keys in queries.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.BbObjectDef;

public interface ModuleLmsIntegrationDef extends BbObjectDef
{
  public static final String MODULE_ID = "moduleId";
  public static final String LMS_INTEGRATION_ID = "lmsIntegrationId";
}
