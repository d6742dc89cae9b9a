/*
 * Runs a SimpleJoinQuery over one attribute of a DbObjectMap so it can serve as a Subquery inside
 * a master query. The map is wrapped in a FilteredDbObjectMap built with only that attribute, and
 * primary-key marshalling is switched off. Setup from the master query's database and container is
 * deferred until the first generateSql or bind call.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.impl.Query;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Subquery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Subquery generation technique when using DbObjectMaps and SimpleJoinQuery.
 */
public class DbObjectMapSubquery extends SimpleJoinQuery implements Subquery
{
  public DbObjectMapSubquery(Query masterQuery, DbObjectMap map, String alias, String attribute)
  {
    super(new FilteredDbObjectMap(map, new String[] {attribute}), alias);
    ((FilteredDbObjectMap)getPrimaryMap()).setMarshallPrimaryKeys(false);
    _masterQuery = masterQuery;
  }

  // Lazily initializes from the master query's database and container.
  private void init()
  {
    // Setup runs only while no database is set, so later calls reuse the first initialization.
    if (getBbDatabase() == null)
    {
      init(_masterQuery.getBbDatabase(), _masterQuery.getContainer());
    }
  }
  public String generateSql(Criteria criteria)
  {
    init();
    return getSqlQuery();
  }

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
  {
    init();
    bind(stmt, index);
  }

  private final Query _masterQuery;

}
