/*
 * Base class holding a settable work-context id, while subclasses supply the entity's id, name and
 * description, each returned as an Id.
 */
package blackboard.platform.workctx;

import blackboard.persist.Id;

public abstract class AbstractWorkContextEntity
{
  private Id _workCtxId;

  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  public void setWorkCtxId(final Id aWorkCtxId)
  {
    _workCtxId = aWorkCtxId;
  }

  public abstract Id getEntityId();

  public abstract Id getEntityName();

  public abstract Id getEntityDescription();


}
