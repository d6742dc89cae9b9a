/*
 * Wraps the stored procedure that links an observer to an observee. The constructor gives the base
 * class the procedure name, its two input parameter names and its output name. The overrides
 * return the two stored ids and those same names.
 */
package blackboard.persist.user.observer;

import blackboard.persist.Id;

/**
 * Calls observer_user_cr(observer_pk1, users_pk1, OUT pk1) to link an observer to an observee.
 */
public class ObserverAssociateQuery extends ObserverStoredProcedureQuery
{
  private final Id _observerId;

  private final Id _observeeId;

  public ObserverAssociateQuery(Id observerId, Id observeeId)
  {
    // The parameter names passed here are the same strings the three name getters below return.
    super("observer_user_cr", new String[] { "observer_pk1", "users_pk1" }, new String[] { "pk1" });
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
