package blackboard.platform.security.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbMapping;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An query that executes a single procedure, and allows the input parameters to be specified.
 * Intended for use when no results are expected
 *
 */
public class SimpleProcedureQuery extends StoredProcedureQuery
{

  List<Parameter> _params = new ArrayList<Parameter>();
  
  public SimpleProcedureQuery(String procedure)
  {
    super(procedure);
  }

  /**
   * Adds an input parameter and its marshalling method to the query
   * 
   * @param mapping
   * @param value
   */
  public void addInputParameter(DbMapping mapping, Object value)
  {
    // Only the first column of the mapping is registered, so each mapping is expected to bind
    // exactly one parameter.
    super.addInputParameter(mapping.getColumns()[0]);
    _params.add(new Parameter(mapping, value));
  }

  /**
   * Marshalls all input paramaters into the procedure call
   */
  protected void marshallParams(CallableStatement stmt)
    throws SQLException, PersistenceException
  {
    // CallableStatement indexes start at 1; parameters are marshalled in the order they were
    // added, which must match the procedure's signature.
    int i = 1;
    for(Parameter p : _params)
    {
      p._mapping.marshall(_container, stmt, i++, p._value);
    }
  }
    
  /**
   * A pairing of input parameter mapping and parameter value
   * 
   */
  private static class Parameter
  {

    DbMapping _mapping;
    Object _value;
    
    private Parameter(DbMapping mapping, Object value)
    {
      _mapping = mapping;
      _value = value;
    }
  }
}
