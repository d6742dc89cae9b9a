package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * InsertQuery class is used to insert a single object into the persistence layer.  
 * A generated id is written back into the object after execution.
 */
public class InsertQuery
    extends AbstractInsertQuery
{
  protected Object _obj = null;

  /**
   * Creates a new InsertQuery instance. 
   * 
   * @param map the DbObjectMap associated with the persistent record to insert.
   * @param obj the Object that will be populated with any server side values for output.
   */
  public InsertQuery(DbObjectMap map, 
                     Object obj)
  {
    super(map);
    _obj = obj;
  }

  protected Object getObjectToInsert()
  {
    return _obj;
  }

  @Override
  protected Statement prepareStatement(Connection con, StringBuilder columns, StringBuilder values)
      throws SQLException, PersistenceException
  {
    // Generate the insert statement but remember id may need to be handled
    // specially
    String template = "INSERT INTO %s ( %s ) VALUES ( %s )";
    // This stays empty unless Oracle has to take the id from a sequence, so only that case asks
    // the driver for the generated key.
    String[] generatedKeyColumns = EMPTY_COLUMN_LIST;
    
    DbMapping idMapping = getDbObjectMap().getMapping("id");
    Id id = (Id)getDbObjectMap().getTargetValue(_obj, "id");
    // A valid id already on the object is inserted as given; otherwise the database supplies one.
    if (getContainer().isValidId(id))
    {
      addColumns(columns, values, idMapping);
    }
    else
    {
      // On other databases the id column is left out of the column list and the key the database
      // generates is read back in doExecute.
      if (getBbDatabase().isOracle()) 
      {
        // We need to add it to the insert statement with the ID column getting .nextVal
        addSequenceColumns(columns, values, idMapping, getDbObjectMap().getTableName() + "_seq");
        generatedKeyColumns = idMapping.getColumns();
      }
    }

    // On Oracle without generated key columns a plain statement is used;
    // otherwise the statement is prepared to return the generated key columns.
    
    String sql = String.format(template, getDbObjectMap().getTableName(), columns, values);
    PreparedStatement stmt;
    
    // A null or empty key-column list takes the plain prepare on Oracle; other databases always
    // use the key-returning form.
    if (getBbDatabase().isOracle() && (generatedKeyColumns == null || generatedKeyColumns.length == 0))
    {
      stmt = con.prepareStatement(sql);
    }
    else
    {
      stmt = con.prepareStatement(sql, generatedKeyColumns);
    }
    
    // Bind the parameters
    int nStartPos = 1;
    List<DbMapping> mappings = getDbObjectMap().getMappingList();
    
    for (DbMapping mapping : mappings)
    {
      // Bind only input mappings other than the id and literal mappings.
      if (!(mapping.equals(idMapping)) && !(mapping instanceof LiteralDbMapping) && mapping.getInsertUse() == DbMapping.Use.INPUT)
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj, mapping.getName()));
    }
    
    // Bind the ID last
    if (getContainer().isValidId(id))
    {
      // This runs only when the id was added as a column, so a sequence id never takes a bind
      // position.
      nStartPos += idMapping.marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj, idMapping.getName()));
    }
    
    return stmt;
  }

  @Override
  protected void doExecute(Connection con) throws SQLException, PersistenceException
  {
    super.doExecute(con);
    
    Id id = (Id)getDbObjectMap().getTargetValue(_obj, "id");
    // The object's id is still invalid only when the database created it, so that is the only time
    // generated keys are read.
    if (!getContainer().isValidId(id))
    {
      ResultSet rs = getStatement().getGeneratedKeys();
      if (rs != null && rs.next())
      {
        DbIdMapping mapping = (DbIdMapping)getDbObjectMap().getMapping("id");
        // The key is read from column 1 and converted using the id mapping's data type before
        // being stored on the object.
        id = Bb5Util.unmarshallId(rs, 1, mapping.getDataType(), _container);
        getDbObjectMap().setTargetValue(_obj, "id", id);
      }
    }
  }
}
