package blackboard.platform.workctx;

import blackboard.persist.Id;

/**
 * Interface used to work with objects which may have a reference to a workContext.
 *
 */
public interface WorkContextOwned
{
  /**
   * The WorkContext ID.  The object may or may not have a context.
   * @return - The WorkContext Id.
   */
  public Id getWorkContextId();

  /** Sets the Id of the work context to which this object is to be associated.
   * @param id - The Id of context
   */
  public void setWorkContextId(Id id);
}
