package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DeleteQuery class is used for deleting rows of the mapped table that match
 * the query's criteria.
 */
public class DeleteQuery
    extends ModificationQuery
{
  private DbObjectMap _map = null;
  /**
   * The query support is built with this query, so criteria and SQL text generation share its
   * state.
   */
  private final DbMappingQuerySupport _querySupport = new DbMappingQuerySupport(this);


  /**
   * Creates a new DeleteQuery instance. The Criteria for this
   * query can be added through {@link #getCriteria()}.
   * @param map the DbObjectMap associated with the persistent record to remove.
   */
  public DeleteQuery(DbObjectMap map)
  {
    _map = map;
    // The map is registered with a null alias so criteria on its attributes resolve against the
    // unaliased table.
    _querySupport.getDbMappingQueryContext().registerMap(null, _map);
  }

  /**
   * Creates a new DeleteQuery instance with a criterion matching the <tt>id</tt>
   * attribute against the given id.
   * @param map the DbObjectMap associated with the persistence record to remove.
   * @param id the <tt>id</tt> to use in the criteria of the deletion operation.
   */
  public DeleteQuery(DbObjectMap map,
                     Id          id) 
  {
    this(map, "id", id);
  }

  /**
   * Creates a new DeleteQuery instance with a criterion matching the given
   * attribute against the given id.
   * @param map the DbObjectMap associated with the persistence record to remove.
   * @param attribute the attribute of the row to use in the criteria of the deletion operation.
   * @param id the <tt>id</tt> to use in the criteria of the deletion operation.
   */
  public DeleteQuery(DbObjectMap map,
                     String      attribute,
                     Id          id)
  {
    this(map);
    // The criterion is added after this(map), since it needs the map registered first.
    this.getCriteria().add(this.getCriteria().equal(attribute, id));
  }
  
  public Criteria getCriteria()
  {
    return _querySupport.getCriteria();
  }

  @Override
  public Statement prepareStatement(Connection con) throws SQLException
  {
    StringBuilder buf = new StringBuilder("DELETE FROM ");
    // No WHERE clause is written here; any criteria are appended by the query support, and with no
    // criteria every row of the table is deleted.
    buf.append(_map.getTableName());
    
    return _querySupport.prepareStatement(buf.toString(), con); // Use the query support to prepare the statement.
  } 
}
