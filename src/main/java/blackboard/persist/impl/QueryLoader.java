package blackboard.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.sql.Connection;
import java.util.List;

/**
 * Typed access to a loader's query helpers and to a query's results.
 *
 * @param <T> the type of the loaded objects
 */
public class QueryLoader<T>
{
  /**
   * Runs the query through the loader; the single result, KeyNotFoundException when there is none.
   */
  @SuppressWarnings("unchecked")
  public T loadObject(NewBaseDbLoader<?> loader, SelectQuery query, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The cast to T is unchecked; a wrong element type fails only where the result is used.
    return (T) loader.loadObject(query, con);
  }

  /**
   * Runs the query through the loader and returns all its results.
   */
  public BbList loadList(NewBaseDbLoader<?> loader, SelectQuery query, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return loader.loadList(query, con);
  }

  /**
   * @return the results of a query that has run
   */
  @SuppressWarnings("unchecked")
  public List<T> getResults(SelectQuery query)
  {
    // Returns the results as the query stored them; nothing is copied or checked here.
    return query.getResults();
  }

  /**
   * Runs the query through the default persistence manager and returns its results.
   */
  public List<T> executeListQuery(SelectQuery query)
  {
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // The checked failure is wrapped, so callers of this form see an unchecked exception.
      throw new PersistenceRuntimeException(e);
    }
    return getResults(query);
  }
}
