/*
 * Runs an insert, update or delete whose SQL comes from a Velocity template named by the query
 * name. Maps, values and variables are held by the helper until prepareStatement renders the SQL
 * and binds its parameters.
 */
package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.velocity.app.VelocityEngine;

/**
 * A ModificationQuery implementation that is created largely from an externally written sql
 * file, provided by ExternalSqlLoader.
 *
 */
public class ExternalModificationQuery extends ModificationQuery implements
    ExternalQuery
{
  private ExternalQueryHelper _helper = null;

  public ExternalModificationQuery(String queryName, VelocityEngine engine)
  {
    // The helper gets this query so that parameter marshalling can reach the query's container.
    _helper = new ExternalQueryHelper(queryName, engine, this);
  }

  /**
   * @see blackboard.persist.impl.ModificationQuery#prepareStatement(java.sql.Connection)
   */
  @Override
  public Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    // Rendering must come first, because each parameter reference met during rendering is recorded
    // in order. Binding before rendering would bind nothing.
    PreparedStatement stmt = con.prepareStatement(_helper.getSql());
    _helper.bind(stmt);
    return stmt;
  }

  /**
   * {@inheritDoc}
   */
  public void addMap(DbObjectMap map)
  {
    _helper.addMap(map);
  }

  /**
   * {@inheritDoc}
   */
  public void addMap(DbObjectMap map, Object obj)
  {
    _helper.addMap(map, obj);
  }

  /**
   * {@inheritDoc}
   */
  public void setValue(String paramName, Object value)
  {
    _helper.setValue(paramName, value);
  }

  /**
  * {@inheritDoc}
  */
  public void setVariable(String variableName, Object value)
  {
    _helper.setVariable(variableName, value);
  }
}
