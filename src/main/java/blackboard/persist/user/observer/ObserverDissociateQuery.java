/*
 * Wraps the stored procedure that removes the link between an observer and an observee. It has the
 * same parameter layout as the procedure that creates the link: the constructor passes the
 * procedure name, the two input names and the output name, and the overrides return the stored ids
 * and those names.
 */
package blackboard.persist.user.observer;

import blackboard.persist.Id;

/**
 * Calls observer_user_rm(observer_pk1, users_pk1, OUT pk1) to remove the link of an observer and an observee.
 */
public class ObserverDissociateQuery extends ObserverStoredProcedureQuery
{
  private final Id _observerId;

  private final Id _observeeId;

  public ObserverDissociateQuery(Id observerId, Id observeeId)
  {
    // The parameter names match the association query's, so only the procedure name tells creating
    // a link apart from removing one.
    super("observer_user_rm", new String[] { "observer_pk1", "users_pk1" }, new String[] { "pk1" });
    _observerId = observerId;
    _observeeId = observeeId;
  }

  @Override
  protected Id getObserverId()
  {
    return _observerId;
  }

  @Override
  protected Id getObserveeId()
  {
    return _observeeId;
  }

  @Override
  protected String getObserverPK()
  {
    return "observer_pk1";
  }

  @Override
  protected String getUsersPK()
  {
    return "users_pk1";
  }

  @Override
  protected String getObserverUsersPK()
  {
    return "pk1";
  }
}
