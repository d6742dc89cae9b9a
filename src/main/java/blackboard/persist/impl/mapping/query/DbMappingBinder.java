/*
 * Lets a DbMapping act as a query Binder. bind marshalls the value at the current index using the
 * stored container, then advances the index by the count that marshall returns, so the next binder
 * starts after this mapping's parameters. Any PersistenceException is rethrown as an SQLException
 * that keeps the original as its cause.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DbMappingBinder implements Binder
{
  public DbMappingBinder(DbMapping mapping, Container container)
  {
    _mapping = mapping;
    _container = container;
  }

  public void bind(PreparedStatement stmt, BindIndex index, Object value)
                   throws SQLException
  {
    try
    {
      index.increment(_mapping.marshall(_container, stmt, index.getIndex(),
                                        value));
    }
    catch (PersistenceException e)
    {
      throw (SQLException)new SQLException(e.getMessage()).initCause(e);
    }
  }

  private final DbMapping _mapping;
  private final Container _container;
}
