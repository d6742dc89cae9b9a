/*
 * Loads score providers from the database, either one at a time by id or by handle, or as the list
 * of actions linked to a given provider. Each method builds a SimpleSelectQuery on a map from
 * ScoreProviderDbMap with a single where condition. It then hands the query to the base loader.
 * Every overload without a Connection delegates with null.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.ScoreProvider;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.ScoreProviderDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ScoreProviderDbLoaderImpl extends NewBaseDbLoader<ScoreProvider> implements ScoreProviderDbLoader
{
  public ScoreProviderDbLoaderImpl()
  {
    super();
  }

  /**
   * @see blackboard.persist.gradebook.ext.ScoreProviderDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public ScoreProvider loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection defers the choice of connection to the base loader.
    return this.loadById(id, null);
  }

  @Override
  public ScoreProvider loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.MAP);
    query.addWhere("id", id);
    // loadObject is used because an id is expected to match a single row.
    return super.loadObject(query, con);
  }


  /**
   * @see blackboard.persist.gradebook.ext.ScoreProviderDbLoader#loadByHandle(java.lang.String)
   */
  @Override
  public ScoreProvider loadByHandle(String handle) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByHandle(handle, null);
  }

  @Override
  public ScoreProvider loadByHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.MAP);
    // Matches the handle column for equality with the given string.
    query.addWhere("handle", handle);
    return super.loadObject(query, con);
  }

  /**
   * @see blackboard.persist.gradebook.ext.ScoreProviderDbLoader#loadScoreProviderActions(blackboard.data.gradebook.impl.ScoreProvider)
   */
  @Override
  public List<ScoreProvider> loadScoreProviderActions(ScoreProvider scoreProvider) throws KeyNotFoundException, PersistenceException
  {
    return this.loadScoreProviderActions(scoreProvider, null);
  }

  @Override
  public List<ScoreProvider> loadScoreProviderActions(ScoreProvider scoreProvider, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Queries ACTION_MAP, which reads the score_provider_action table, not MAP.
    SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.ACTION_MAP);
    // scoreProvider must be non-null. Only its id is used, as the filter on the actions'
    // score_provider_pk1 column.
    query.addWhere("scoreProviderId", scoreProvider.getId());
    // loadList returns every matching action row rather than a single object.
    return super.loadList(query, con);
  }

}
