package blackboard.platform.forms;

import blackboard.persist.Id;

/**
 * An element of a form step (instructions or a field); the elements of a step are shown in the
 * order of {@link #getOrder()}.
 */
public abstract class StepElement extends blackboard.data.BbObject
{
  public StepElement()
  {
    // New elements start with no step and order 0; Step.addChild sets both.
    _bbAttributes.setId(OrderableElementDef.STEP_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(OrderableElementDef.ORDER, 0);
  }

  public Id getStepId()
  {
    return _bbAttributes.getSafeId(OrderableElementDef.STEP_ID);
  }

  public void setStepId(Id stepId)
  {
    _bbAttributes.setId(OrderableElementDef.STEP_ID, stepId);
  }

  public int getOrder()
  {
    return _bbAttributes.getSafeInteger(OrderableElementDef.ORDER);
  }

  public void setOrder(int order)
  {
    _bbAttributes.setInteger(OrderableElementDef.ORDER, order);
  }

  /** The kind of element, e.g. "FIELD" or "INSTRUCTIONS". */
  public abstract String getType();

  @Override
  public Object clone()
  {
    // Form.copy clones every element through this method, then gives the copy an unset id before
    // adding it to the new step.
    return super.clone();
  }
}
