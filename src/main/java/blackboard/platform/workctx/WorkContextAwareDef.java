package blackboard.platform.workctx;

import blackboard.data.BbObjectDef;

/**
 * Def for data objects that carry a work context reference, stored under the attribute name
 * "workContextId".
 */
public interface WorkContextAwareDef extends BbObjectDef
{

  /**
   * Data field string WORK_CONTEXT_ID = "workContextId".
   */
  public static final String WORK_CONTEXT_ID = "workContextId";

}
