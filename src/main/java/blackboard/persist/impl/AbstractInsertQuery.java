package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Builds the column and value lists of an insert statement
 * from the mappings of a db object map.
 *
 */
public abstract class AbstractInsertQuery extends ModificationQuery
{
  /**
   * Represents an always empty column list.
   */
  protected static final String[] EMPTY_COLUMN_LIST = new String[0];
  
  private DbObjectMap _dbObjMap = null;

  /**
   * Constructs the persistence query for the specified db object map.
   * @param map the mapping of the object.
   */
  public AbstractInsertQuery(DbObjectMap map)
  {
    _dbObjMap = map;
  }
  
  /**
   * Gets the object map whose attributes will be inserted into the db.
   * @return the object map whose attributes will be inserted into the db.
   */
  protected DbObjectMap getDbObjectMap()
  {
    return _dbObjMap;
  }
  
  /**
   * Adds the specified set of columns and their values.
   * @param columnBuf the buffer containing the comma-separated list of columns.
   * @param valueBuf the buffer containing the
   *   comma-separated list of value placeholders ("?").
   *   This will have the same number of elements as <code>columnBuf</code>.
   * @param mapping the mapping containing the columns and values.
   */
  protected void addColumns(
    StringBuilder columnBuf, 
    StringBuilder valueBuf, 
    DbMapping mapping)
  {
    // Only INPUT columns get a "?" placeholder; columns with other insert uses are left out of the
    // statement.
    if(mapping.getInsertUse() == DbMapping.Use.INPUT)
    {
      addColumns(
        columnBuf,
        valueBuf,
        mapping,
        "?");
    }
  }

  /**
   * Adds the specified set of columns and their values to columnBuf and
   * valueBuf, using the specified sequence as a basis for each column value.
   * @param columnBuf the buffer containing the comma-separated list of columns.
   * @param valueBuf the buffer containing the comma-separated list of values.
   *   This will have the same number of elements as <code>columnBuf</code>.
   * @param mapping the mapping containing the columns and values.
   * @param sequence the name of the sequence to load the id column values from.
   */
  protected void addSequenceColumns(
    StringBuilder columnBuf, 
    StringBuilder valueBuf, 
    DbMapping mapping,
    String sequence)
  {
    // Each column value becomes a sequence call, so a sequence "seq" gives "seq.nextval" as the
    // value.
    addColumns(
      columnBuf,
      valueBuf,
      mapping,
      sequence + ".nextval");
  }
  
  /**
   * Adds the specified set of columns to columnBuf and valueBuf,
   * using the specified holder as a value "place holder".
   * @param columnBuf the buffer containing the comma-separated list
   *   of columns to modify.
   * @param valueBuf the buffer containing the comma-separated list
   *   of values to insert into each of the columns.
   * @param mapping the mapping containing the columns and values.
   * @param valueHolder the value to be inserted as the value place holder.
   */
  private void addColumns(
    StringBuilder columnBuf, 
    StringBuilder valueBuf, 
    DbMapping mapping,
    String valueHolder)
  {
    String[] columns = mapping.getColumns();
    // Literal mappings supply their own SQL values, one per column, in place of the holder.
    String[] literals = mapping instanceof LiteralDbMapping 
      ? ((LiteralDbMapping)mapping).getLiteralValues(getBbDatabase()) : null;
    for(int i=0;i<columns.length;i++)
    {
      // A comma is added only after the first column, so the two lists stay the same length;
      // columns a,b give "a,b" and "?,?".
      if(columnBuf.length() > 0)
      {
        columnBuf.append(',');
        valueBuf.append(',');
      }
      columnBuf.append(columns[i]);
      if(literals == null)
      {
        valueBuf.append(valueHolder);
      }
      else
      {
        valueBuf.append(literals[i]);
      }
    }
  }

  /**
   * Prepares the insert statement from the column and value lists.
   * 
   * @param con the connection on which the statement will be prepared.
   * @param insertDeclaration the comma-separated list of columns.
   * @param valuesDeclaration the comma-separated list of values.
   * @return the prepared statement to use for updating the data.
   * @throws SQLException if there is an error preparing the statement.
   * @throws PersistenceException if other persistence errors occur.
   */
  protected abstract Statement prepareStatement(
    Connection con, 
    StringBuilder insertDeclaration, 
    StringBuilder valuesDeclaration) 
  throws SQLException, PersistenceException;
  

  /**
   * Creates the prepared statement to be executed.
   * Builds the column and value lists from all mappings except the id mapping.
   * @param con the connection on which the statement will be prepared.
   * @return the prepared statement to use for updating the data.
   * @throws SQLException if there is an error preparing the statement.
   * @throws PersistenceException if other persistence errors occur.
   */
  @Override
  protected Statement prepareStatement(Connection con) 
    throws SQLException, PersistenceException
  {
    StringBuilder insertBuf = new StringBuilder();
    StringBuilder valuesBuf = new StringBuilder();

    DbMapping idMapping = _dbObjMap.getMapping("id");
    List<DbMapping> mappings = _dbObjMap.getMappingList();
    for(DbMapping mapping : mappings)
    {
      // The id column is skipped here; subclasses add it themselves, for example from a sequence.
      if(!mapping.equals(idMapping))
      {
        addColumns(insertBuf, valuesBuf, mapping);
      }
    }
    
    // Now it's the responsibility of the subclass
    // to bind in the values.
    return prepareStatement(con, insertBuf, valuesBuf);    
  }
}
