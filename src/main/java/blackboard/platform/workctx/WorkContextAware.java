package blackboard.platform.workctx;

import blackboard.data.Identifiable;
import blackboard.persist.Id;

/**
 * Work Context Aware implementation of Identifiable.
 * 
 */
public interface WorkContextAware extends Identifiable
{

  /**
   * Sets the unique identifier for Work Context object.
   * 
   * @param workCtxId Id of the associated work context object
   */
  void setWorkContextId(Id workCtxId);

  /**
   * @return Id of the Work Context object to which this object is associated.
   */
  Id getWorkContextId();

}
