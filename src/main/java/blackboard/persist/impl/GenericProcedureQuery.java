package blackboard.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Implements stored-procedure based implementations of persistence operations.
 * Each instance of this class must be provided a binding to a <tt>DbObjectMap</tt> 
 * and a related persistent instance of a class represented by the <tt>DbObjectMap</tt>. 
 * <p>
 * Mappings with an input insert use are passed as input parameters, mappings with an
 * output insert use as output parameters. Output values are written back into the
 * source object after execution.
 */
public class GenericProcedureQuery
  extends StoredProcedureQuery
{
  protected DbObjectMap _dbBbObjMap = null;
  protected Object _obj = null;

  /**
   * Creates a new instance.
   * @param strProcedureName the name of the procedure to execute.
   */
  protected GenericProcedureQuery(String strProcedureName)
  {
    super(strProcedureName);
  }

  /**
   * Creates a new instance.
   * @param map the DbObjectMap for the target persistent object.
   * @param obj the object to insert.
   * @param procedureName the name of the procedure to execute.
   */
  public GenericProcedureQuery(DbObjectMap map, 
                               Object obj,
                               String procedureName)
  {
    super(procedureName);
    List<DbMapping> list = map.getMappingList();
    DbMapping mapping = null;
    DbMapping.Use use = null;
    String[] aColumns = null;

    // Parameters are declared in mapping-list order, one per column, and marshallParams is
    // expected to bind values in that same order.
    for ( Iterator<DbMapping> i = list.iterator(); i.hasNext(); )
    {
      mapping = i.next();
      use = mapping.getInsertUse();

      // Mappings with no insert use contribute no parameters at all.
      if (use != DbMapping.Use.NONE )
      {
        aColumns = mapping.getColumns();

        for ( String column : aColumns )
        {
          if ( use == DbMapping.Use.INPUT)
          {
            addInputParameter(column);
          }
          else if ( use == DbMapping.Use.OUTPUT)
          {
            addOutputParameter(column);
          }
          else
            throw new RuntimeException("Invalid mapping use value: " + use.toString());
        }
      }
    }

    _dbBbObjMap = map;
    _obj = obj;
  }

  @Override
  protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException
  {
    DbMarshaller marshaller = _dbBbObjMap.getMarshaller();
    marshaller.init(_container, stmt);
    // The Insert type makes the marshaller bind values according to each mapping's insert use.
    marshaller.marshall(_obj, _parameterMap, DbMarshaller.Type.Insert);
  }

  @Override
  public void processResults(CallableStatement stmt)
      throws SQLException, PersistenceException
  {
    List<DbMapping> list = _dbBbObjMap.getMappingList();
    DbMapping mapping = null;
    Object obj = null;

    for ( Iterator<DbMapping> i = list.iterator(); i.hasNext(); )
    {
      mapping = i.next();

      if ( mapping.getInsertUse() == DbMapping.Use.OUTPUT)
      {
        // Only the first column's position is read back, so an output mapping yields a single
        // value.
        obj = mapping.unmarshall( getContainer(), stmt, getColumnPosition(mapping.getColumns()[0]) );
        // Output values are written straight into the object passed to the constructor.
        _dbBbObjMap.setTargetValue(_obj, mapping.getName(), obj);
      }
    }
  }

  @Override
  public void processResults(ResultSet rst) throws SQLException,
      PersistenceException
  {
    List<DbMapping> list = _dbBbObjMap.getMappingList();
    Object obj = null;

    for (DbMapping mapping : list)
    {
      if (mapping.getInsertUse() == DbMapping.Use.OUTPUT)
      {
        // When results come back as a result set, the mapping reads its value with a null
        // position.
        obj = mapping.unmarshall(getContainer(), rst, null);
        _dbBbObjMap.setTargetValue(_obj, mapping.getName(), obj);
      }
    }
  }

  /**
   * Executes the procedure.
   * @param con the database connection on which to execute the stored procedure call.
   * @throws KeyNotFoundException if the key entered is not found.
   * @throws SQLException if a SQL error occurs.
   * @throws PersistenceException if persistence layer error occurs.
   */
  @Override
  protected void doExecute(Connection con)
    throws KeyNotFoundException, SQLException, PersistenceException
  {
    super.doExecute(con);
  }

}
