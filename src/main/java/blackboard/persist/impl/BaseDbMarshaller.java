package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class BaseDbMarshaller implements DbMarshaller 
{
  Container _container;
  PreparedStatement _stmt;
  DbObjectMap _map;
  BbDatabase _bbDatabase;
  
	public BaseDbMarshaller(DbObjectMap map) 
	{
	   _map = map;
	}
	
	/** 
	 * initializes the marshaller.
	 * 
	 * @param container the container, which must be a database container
	 * @param stmt the statement to bind values to
	 */
	@Override
	public void init(Container container, PreparedStatement stmt) 
	{
	  _container = container;
	  _stmt = stmt;
	  // The container must be a DatabaseContainer, or init throws a ClassCastException.
	  _bbDatabase = ((DatabaseContainer)_container).getBbDatabase();
	}
	
	/**
	 * Binds the input values of the target to the statement and, on Oracle and MySQL,
	 * registers the output parameters.
	 */
	@Override
	public void marshall(
	  Object target, 
	  Map<String, Integer> paramMap, 
	  DbMarshaller.Type type) 
	  throws PersistenceException, SQLException 
	{
	  List<DbMapping> list = _map.getMappingList();
	  DbMapping.Use use = null;
	  int nStartPos = 0;
	  for(DbMapping mapping : list) 
	  {
	    if (type == DbMarshaller.Type.Insert) 
	    {
	      use = mapping.getInsertUse();
	    } 
	    else 
	    {
	      use = mapping.getUpdateUse();
	    }

	    // Only the first column of each mapping is looked up to find its parameter position.
	    String column = mapping.getColumns()[0]; 
	    if (paramMap.containsKey(column)) {
	      // A mapping whose column is missing from paramMap reuses the last found position, or 0
	      // if none has been found yet.
	      nStartPos = paramMap.get(column);
	    }        

	    if (use == DbMapping.Use.INPUT) 
	    {
	      mapping.marshall(
	        _container, 
	        _stmt, 
	        nStartPos, 	
	        _map.getTargetValue(target, mapping.getName()));	      
	    } 
	    else if (use == DbMapping.Use.OUTPUT) 
	    {
	      // Output parameters are registered only on Oracle and MySQL (SQL Server returns them as
	      // a result set), where the statement must then be a CallableStatement.
	      if (_bbDatabase.isOracle() || _bbDatabase.isMySql()) 
	      {
	        mapping.registerOutParameter((CallableStatement)_stmt, nStartPos);
	      }     
	    }
	  }
	}
}
