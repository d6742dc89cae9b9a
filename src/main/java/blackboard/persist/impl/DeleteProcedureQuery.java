package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stored procedure wrapper for calling generic Blackboard <tt>*_rm</tt> based stored procedures.
 * This class builds up the argument list based on values provided by calls to the
 * {@link #addParameter(String, Object)} and {@link #addParameter(String, String, Object)} methods.
 * <p>
 * All parameters are added as input parameters.
 */
public class DeleteProcedureQuery
  extends StoredProcedureQuery
{
  protected DbObjectMap _dbBbObjMap = null;
  /**
   * Entries are added in call order, one per addParameter call, and marshallParams binds them in
   * that same order.
   */
  protected List _parameterList = new ArrayList();

  protected static class DeleteParameter
  {
    protected String _strName = null;
    protected Object _obj = null;

    public DeleteParameter(String strName, Object obj)
    {
      _strName = strName;
      _obj = obj;
    }
  }

  /**
   * Creates a new instance.
   * @param map the DbObjectMap for the target persistent object.
   */
  public DeleteProcedureQuery(DbObjectMap map)
  {
    // The procedure name is the mapped table name plus "_rm", so a map with table "foo" calls the
    // "foo_rm" procedure.
    super(map.getTableName() + "_rm");
    _dbBbObjMap = map;
  }

  /**
   * Adds a parameter to the argument list that will be passed to the stored procedure
   * during execution operations, using the standard parameter names of the mapping's columns.
   * @param strName the name of the mapping for which to add a parameter.
   * @param obj the value of the <tt>obj</tt> to be used in the <tt>delete</tt> operation.
   */
  public void addParameter(String strName, Object obj)
  {
    addParameter(strName, null, obj);
  }

  /**
   * Adds a parameter to the argument list that will be passed to the stored procedure
   * during execution operations. For a single-column mapping, the 
   * <tt>strOverride</tt> can be used to overide the external parameter name for the column.
   * Specifying an override for a multi-column mapping raises a RuntimeException.
   * @param strName the name of the mapping for which to add a parameter.
   * @param strOverride the override parameter name, or null to use the column names.
   * @param obj the value of the <tt>obj</tt> to be used in the delete operation.
   */
  public void addParameter(String strName,
                           String strOverride,
                           Object obj)
  {
    // The mapping must exist in this map; each of its columns becomes one input parameter, so the
    // declared and bound parameter counts match.
    DbMapping mapping = _dbBbObjMap.getMapping(strName);
    String[] aColumns = mapping.getColumns();

    if (strOverride != null)
    {
      // used to override the parameter name for a single column mapping.
      if (aColumns.length == 1)
      {
        addInputParameter(strOverride);
      }
      else
      throw new RuntimeException("An override value can only be specified for single column mappings.");
    }
    else
    {
      // use the column names as parameter names, with "pk1" passed as "p1".
      for (String column : aColumns)
      {
        // Any column named "pk1", in any case, is declared to the procedure under the parameter
        // name "p1".
        if (column.equalsIgnoreCase("pk1"))
        {
          addInputParameter("p1");
        }
        else
        {
          addInputParameter(column);
        }
      }
    }

    // This list is recorded after the parameters are declared, so an override rejected for a
    // multi-column mapping adds neither a parameter nor an entry.
    _parameterList.add(new DeleteParameter(strName, obj));
  }

  @Override
  protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException
  {
    DbMapping mapping = null;
    // JDBC parameter positions start at 1.
    int nStartPos = 1;
    DeleteParameter param = null;

    for ( Iterator<DeleteParameter> i = _parameterList.iterator(); i.hasNext(); )
    {
      param = i.next();
      mapping = _dbBbObjMap.getMapping(param._strName);
      // marshall returns the number of positions it filled, so a two-column mapping moves the next
      // start position by two.
      nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, param._obj);
    }
  }

}
