/*
 * Names the two mapped properties of a work-context list-definition mapping, spelled as in its
 * database map.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

public interface WorkContextListDefinitionMappingDef extends BbObjectDef {

  public static final String LIST_DEFINITION_ID = "listDefinitionId";
  public static final String WORK_CONTEXT_ID = "workContextId";

}
