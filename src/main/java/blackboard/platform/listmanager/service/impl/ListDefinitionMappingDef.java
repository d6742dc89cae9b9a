/*
 * Attribute names that the mapping persister uses as where keys when it deletes mapping rows by
 * deployment or by list definition.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

public interface ListDefinitionMappingDef extends BbObjectDef
{
    static final String LIST_DEFINITION_PK1 = "listDefinitionId";
    static final String DEPLOYMENT_PK1 = "deploymentId";
}
