/*
 * Maps each attribute name to a single column, prefixed with the alias and a dot when one is
 * given. It binds every value with a plain SimpleBinder and reports the database type fixed at
 * construction.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Binder;
import blackboard.platform.query.QueryContext;

public class SimpleQueryContext
    extends AbstractQueryContext
{
  private final QueryContext.DatabaseType _databaseType;

  public SimpleQueryContext(QueryContext.DatabaseType databaseType)
  {
    _databaseType = databaseType;
  }

  public Binder getBinder(String alias, String name)
  {
    return new SimpleBinder();
  }

  public String[] getColumns(String alias, String name)
  {
    // For example, alias u and name id give u.id, and a null alias gives id.
    String aliased = (alias == null ? name : alias + '.' + name);

    return new String[]{ aliased };
  }

  public QueryContext.DatabaseType getDatabaseType()
  {
    return _databaseType;
  }
}
