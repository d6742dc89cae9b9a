package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.velocity.app.VelocityEngine;

/**
 * A SelectQuery that gets its query text from an external sql file via ExternalSqlLoader.
 *
 */
public class ExternalSelectQuery extends SelectQuery implements ExternalQuery
{
  private ExternalQueryHelper _helper = null;
  private DbUnmarshaller _um = null;
  private RowTransformer _transformer = null;

  public ExternalSelectQuery(String queryName, VelocityEngine engine)
  {
    _helper = new ExternalQueryHelper(queryName, engine, this);
  }

  /**
   * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
   */
  @Override
  public void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    //Unmarshall the object.
    Object obj = getUnmarshaller().unmarshall();

    // A transformer applies only when the unmarshaller yields a List. A null result, whether
    // transformed or not, adds no row.
    if(obj instanceof List && _transformer != null)
      obj = _transformer.transformRow((List)obj);

    if(obj != null)
      addResult(obj);
  }

  /**
   * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
   */
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    PreparedStatement stmt = con.prepareStatement(_helper.getSql());
    _helper.bind(stmt);
    return stmt; //May need to call setMaxRows() here.
  }

  /**
   * The unmarshaller is built once and initialised against the current result set. Later rows
   * reuse it.
   */
  public DbUnmarshaller getUnmarshaller()
  {
    if(_um == null)
    {
      //Use the helper to build the unmarshaller.
      //We will need to cache a reference to the well-built object.
      _um = _helper.getUnmarshaller();
      _um.init(getContainer(), getResultSet());
    }

    return _um;
  }

  public DbUnmarshaller buildDbBbObjectMapUnmarshaller(DbObjectMap map)
  {
    // Whichever of getUnmarshaller or this method runs first fixes the unmarshaller for the life
    // of the query.
    if(_um == null)
    {
      // Convenience.  Can define in the sql the column as the alias for the table, even though
      // this is not using automatic unmarshalling.
      _um = new DbBbObjectMapUnmarshaller(map);
      _um.init(getContainer(), getResultSet());
    }
    return _um;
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

  public void setRowTransformer(RowTransformer transformer)
  {
    _transformer = transformer;
  }
}
