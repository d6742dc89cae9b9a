/*
 * Loads a user's current observee as a list of User, starting from either a User or a user Id.
 * Both overloads build a LoadCurrentObserveeAsUserQuery, run it and read its results with
 * QueryLoader. Unlike ObserverUserFindStrategy, nothing in this class catches exceptions or turns
 * a failure into null.
 */
package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.observer.ObserverUserException;
import blackboard.persist.user.observer.ObserverUserStrategy;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

public class ObserverUserStrategyLoadCurrentObserveeQuery extends
    ObserverUserStrategy
{

  public List<User> runQueryForUser(User aUser)
  {
    // The cast holds only while createQuery returns a LoadCurrentObserveeAsUserQuery; an override
    // returning another type fails here with ClassCastException.
    LoadCurrentObserveeAsUserQuery aQuery = (LoadCurrentObserveeAsUserQuery) createQuery(aUser);
    return getQueryResults(aQuery);
  }

  public List<User> runQueryForUser(Id aUserId)
  {
    LoadCurrentObserveeAsUserQuery aQuery = (LoadCurrentObserveeAsUserQuery) createQuery(aUserId);
    return getQueryResults(aQuery);
  }

  private List<User> getQueryResults(LoadCurrentObserveeAsUserQuery aQuery)
  {
    // Run and return result
    runQuery(aQuery);
    return new QueryLoader<User>().getResults(aQuery);
  }

  protected Query createQuery(User aUser)
  {
    return new LoadCurrentObserveeAsUserQuery(aUser);
  }

  protected Query createQuery(Id aUserId)
  {
    return new LoadCurrentObserveeAsUserQuery(aUserId);
  }

  protected void executeQuery(Query aQuery) throws PersistenceException
  {
    // Anything other than a LoadCurrentObserveeAsUserQuery is refused with ObserverUserException.
    if (aQuery instanceof LoadCurrentObserveeAsUserQuery)
    {
      BbPersistenceManager aPersistenceManager = PersistenceServiceFactory
          .getInstance().getDbPersistenceManager();
      aPersistenceManager.runDbQuery(aQuery);
    }
    else
    {
      throw new ObserverUserException("Query is not of type "
          + LoadCurrentObserveeAsUserQuery.class.getName());
    }
  }
}
