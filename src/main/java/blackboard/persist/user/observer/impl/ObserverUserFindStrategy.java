/*
 * Template for the find strategies: runQueryForUser creates the subclass's query, runs it, then
 * loads its rows with QueryLoader. Any exception is logged and yields null. That includes a failed
 * cast when createQuery returns something other than an ObserverSimpleFindQuery.
 */
package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.observer.ObserverUserStrategy;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

public abstract class ObserverUserFindStrategy extends ObserverUserStrategy
{

  public List<User> runQueryForUser(User aUser)
  {
    try
    {
      Query aQuery = createQuery(aUser);
      runQuery(aQuery);
      return new QueryLoader().getResults((ObserverSimpleFindQuery) aQuery);
    }
    catch (Exception oExp)
    {
      LogServiceFactory.getInstance().logError("", oExp);
    }
    return null;
  }

  protected abstract Query createQuery(User aPrimaryUser);

}
