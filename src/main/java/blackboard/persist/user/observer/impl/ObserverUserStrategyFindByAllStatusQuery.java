/*
 * Find strategy that builds an ObserverFindByAllStatusQuery for a primary user and runs it through
 * the database persistence manager taken from PersistenceServiceFactory.
 */
package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.user.observer.ObserverUserException;
import blackboard.platform.persistence.PersistenceServiceFactory;

public class ObserverUserStrategyFindByAllStatusQuery
    extends ObserverUserFindStrategy
{

  /**
   * Not supported by this find strategy; always throws ObserverUserException
   */
  public void runQuery(User anObserver,
                                      User anObservee)
  {
    throw new ObserverUserException("Operation is not supported by "
        + ObserverUserStrategyFindByAllStatusQuery.class.getName());
  }

  protected void executeQuery(Query aQuery) throws PersistenceException
  {
    // Only this query type is run; any other Query, including the other observer queries, is
    // rejected with ObserverUserException and never sent to the database.
    if (aQuery instanceof ObserverFindByAllStatusQuery)
    {
      BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      aPersistenceManager.runDbQuery(aQuery);
    }
    else
    {
      throw new ObserverUserException("Query is not of type "
          + ObserverFindByAllStatusQuery.class.getName());
    }
  }

  @Override
  protected Query createQuery(User aPrimaryUser)
  {
    // A new query object is built on every call, so no state carries over between users.
    return new ObserverFindByAllStatusQuery(aPrimaryUser);
  }
}
