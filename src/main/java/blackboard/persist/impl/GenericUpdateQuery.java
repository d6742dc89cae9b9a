package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.query.DbMappingBinder;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

/**
 * Creates a generic update statement using one object mapping. The object mapping can be changed at
 * any point in time and the only qualification is that the mapping's database attribute
 * must exist in order to change its value. Combine with a {@code Criteria} to get full control
 * of a statement.
 */
public class GenericUpdateQuery extends ModificationQuery
{
  /**
   * Mappings to set and their values, kept in insertion order.
   */
  protected LinkedHashMap<DbMapping, Object> _setMap;
  protected DbObjectMap _primaryMap;
  
  private DbMappingQuerySupport _querySupport = new DbMappingQuerySupport(this);

  /**
   * Constructor that needs the primary mapping for this query to build a generic SQL statement
   * 
   * @param map
   *          primary mapping for this query
   */
  public GenericUpdateQuery(DbObjectMap map)
  {
    // Insertion order is kept so the SET columns in getSqlQuery line up with the values bound in
    // bind.
    _setMap = new LinkedHashMap<DbMapping, Object>();
    _primaryMap = map;
    // Registration with a null alias lets criteria built from getCriteria resolve against this
    // table.
    this.getQuerySupport().getDbMappingQueryContext().registerMap(null, map);  // Need to register map for query support text prep.
  }

  /**
   * This method adds another column and value to be updated in the statement.
   * 
   * @param attributeName
   *          attribute of the mapping to modify
   * @param value
   *          value to set this mapping to
   */
  public void set(String attributeName,
                  Object value)
  {
    DbMapping theMapping = _primaryMap.getMapping(attributeName);
    if (theMapping != null)
    {
      String[] columns = theMapping.getColumns();
      // Only single-column mappings are accepted, since the SET clause writes one column per
      // mapping.
      if (columns.length > 1)
      {
        throw new IllegalStateException("Column does not exist in the mapping this query was created with");
      }
      // Setting the same attribute again replaces its value but keeps its original place in the
      // order.
      _setMap.put(theMapping, value);
    }
    else
      throw new IllegalStateException("Column does not exist in the mapping this query was created with");
  }

  /**
   * Returns the SQL query for this Update statement
   * 
   * @return the SQL query for this Update statement
   */
  public String getSqlQuery()
  {
    StringBuilder sql = new StringBuilder("UPDATE ");
    sql.append(_primaryMap.getTableName());
    sql.append(" SET ");
    
    boolean first = true;
    for (DbMapping theMapping : _setMap.keySet())
    {
      if (!first)
      {
        sql.append(", ");
      }
      first = false;
      String[] columns = theMapping.getColumns();
      // For this query class, we only care what happens to the first column
      sql.append(columns[0]).append("=?");
    }

    QuerySupport qs = getQuerySupport();
    // Without criteria the WHERE clause is left out and every row of the table is updated.
    if (qs.containsCriteria())
    {
      String whereClause = qs.getCriteria().generateSql();
      sql.append(" WHERE ").append(whereClause);
    }

    return sql.toString();
  }

  /**
   * Binds values to the SQL for this statement
   * 
   * @param stmt
   *          the statement to bind the values to
   * @param bindIdx
   *          the index of the next parameter to bind
   * @throws SQLException
   *           if we fail to bind to this statement
   */
  public void bind(PreparedStatement stmt,
                   BindIndex bindIdx)
      throws SQLException
  {
    // SET values are bound first and criteria values after, matching their order in the SQL text;
    // bindIdx carries the next position between the two.
    for (DbMapping theMapping : _setMap.keySet())
    {
      Object theValue = _setMap.get(theMapping);
      DbMappingBinder binder = new DbMappingBinder(theMapping, getContainer());
      binder.bind(stmt, bindIdx, theValue);
    }

    QuerySupport qs = getQuerySupport();
    if (qs.containsCriteria())
    {
      qs.bind(stmt, bindIdx);
    }
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    String query = getSqlQuery();
    PreparedStatement stmt = con.prepareStatement(query);
    // A fresh BindIndex starts binding at the first parameter.
    bind(stmt, new BindIndex());
    return stmt;
  }
  
  /**
   * Returns the SQL generated for this query.
   */
  @Override
  public String toString()
  {
    return getSqlQuery();
  }

  /**
   * Use this method to override the built-in query support implementation if
   * desired.
   * 
   * @param querySupport
   *          the querySupport to set
   */
  protected void setQuerySupport(DbMappingQuerySupport querySupport)
  {
    // A replacement query support has no map registered by the constructor, so the caller must
    // register one before criteria are used.
    _querySupport = querySupport;
  }

  /**
   * @return the querySupport
   */
  protected DbMappingQuerySupport getQuerySupport()
  {
    return _querySupport;
  }

  
  /**
   * Get the persistence Criteria object associated with this query. The Criteria can be used to
   * refine the generic statement to do more than work on a single row or rows using the primary
   * map.
   * 
   * @return the Criteria object for this query.
   */
  public Criteria getCriteria()
  {
    return this.getQuerySupport().getCriteria();
  }

  /**
   * @return the primaryMap
   */
  protected DbObjectMap getPrimaryMap()
  {
    return _primaryMap;
  }

  /**
   * @param primaryMap the primaryMap to set
   */
  protected void setPrimaryMap(DbObjectMap primaryMap)
  {
    _primaryMap = primaryMap;
  }
  
}
