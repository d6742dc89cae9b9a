package blackboard.platform.forms;

import blackboard.data.BbObjectDef;

/**
 * Attribute names of the elements of a step (instructions and fields), which share one display
 * order within their step.
 */
public interface OrderableElementDef extends BbObjectDef
{
  /**
   * One sequence per step, shared by instructions and fields and counted from 0 by Step.addChild.
   */
  public static final String ORDER = "Order";
  public static final String STEP_ID = "StepId";
}
