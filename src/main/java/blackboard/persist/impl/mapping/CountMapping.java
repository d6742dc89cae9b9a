/*
 * Maps a SQL count over another mapping's first column as a read-only aggregate. getColumns builds
 * the count expression, getAliases exposes the mapping name as the result-set label, and
 * unmarshall reads that label back as an Integer. Marshalling, callable-statement reads and
 * out-parameter registration all throw UnsupportedOperationException.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps SQL count aggregates.
 *
 */
public class CountMapping extends AbstractDbMapping implements AggregateMapping
{
  /**
   * The %s receives the column expression built for the wrapped mapping, so an expression x
   * becomes count(x).
   */
  private static final String FORMAT = "count(%s)";

  /*
   * Attribute Members
   */
  private final String _tableAlias;
  private final DbMapping _mapping;


  public CountMapping(String tableAlias, DbMapping mapping)
  {
    // The mapping name defaults to "count", and that name is also the alias read back from the
    // result set.
    this("count", tableAlias, mapping);
  }

  public CountMapping(String name, String tableAlias, DbMapping mapping)
  {
    // NONE on insert and update keeps the aggregate out of write statements, and it is never a
    // primary key.
    super(name, Use.NONE, Use.NONE, false);
    _tableAlias = tableAlias;
    _mapping = mapping;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.AliasedDbMapping#getAliases()
   */
  public String[] getAliases()
  {
    return new String[]{getName()};
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  public String[] getColumns()
  {
    // Only the first column of the wrapped mapping is counted, so a multi-column mapping
    // contributes its first column alone.
    return new String[]{String.format(FORMAT, MappingUtils.getSelectColumnSql(_tableAlias, _mapping.getColumns()[0], false))};
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    // The value is read by alias, so the SQL must label the count expression with getName(). A SQL
    // NULL reads as 0, since JDBC getInt returns 0 for null.
    return Integer.valueOf(rst.getInt(getAliases()[0]));
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
      PersistenceException
  {
    throw new UnsupportedOperationException("Unmarshalling of aggregates only works from prepared statements.");
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int,
   *      java.lang.Object)
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException,
      PersistenceException
  {
    throw new UnsupportedOperationException("Aggregates are read only");
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new UnsupportedOperationException("Registering out parameters not supported for aggregates.");
  }
}
