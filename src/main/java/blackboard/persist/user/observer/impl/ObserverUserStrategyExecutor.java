package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.observer.ObserverUserStrategy;

import java.util.List;

/**
 * The class instantiates the specified observer-observee query, and exposes an API which
 * executes the specified query
 * 
 */
public final class ObserverUserStrategyExecutor
{
  private ObserverUserStrategyExecutor()
  {
  }

  /**
   * Only the static factories create executors, each bound to one fixed strategy.
   */
  private ObserverUserStrategyExecutor(ObserverUserStrategy anObserverUserStrategy)
  {
    this();
    _observUserStrategy = anObserverUserStrategy;
  }

  /**
   * Returns ObserverUserStrategyExecutor that uses ObserverUserStrategyFindByAvailableStatusQuery query strategy
   * 
   * @return a new executor
   */
  public static ObserverUserStrategyExecutor newUserFindByAvailableStatusQuery()
  {
    // Each call builds a fresh strategy, so executors share no query state.
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyFindByAvailableStatusQuery());
  }

  /**
   * Returns ObserverUserStrategyExecutor that uses ObserverUserStrategyFindByAllStatusQuery query strategy
   * 
   * @return a new executor
   */
  public static ObserverUserStrategyExecutor newUserFindByAllStatusQuery()
  {
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyFindByAllStatusQuery());
  }

  /**
   * Returns ObserverUserStrategyExecutor that uses ObserverUserStrategyLoadCurrentObserveeQuery query strategy
   * 
   * @return a new executor
   */
  public static ObserverUserStrategyExecutor newLoadCurrentObserveeQuery()
  {
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyLoadCurrentObserveeQuery());
  }

  /**
   * Returns results of the specified observer-observee query in ObserverUserStrategy
   * 
   * @param aUser
   *          - the primary user the query is run for.
   * @return List<User>
   */
  public List<User> runQueryForUser(User aUser)
  {
    return _observUserStrategy.runQueryForUser(aUser);
  }

  /**
   * Returns results of the specified observer-observee query in ObserverUserStrategy
   * 
   * @param aUserId
   *          - id of the primary user the query is run for.
   * @return List<User>
   */
  public List<User> runQueryForUser(Id aUserId)
  {
    return _observUserStrategy.runQueryForUser(aUserId);
  }

  private ObserverUserStrategy _observUserStrategy = null;
}
