/*
 * Base for observer stored-procedure calls that take an observer Id and an observee Id. The
 * constructors pass the procedure name and parameter names to StoredProcedureQuery. marshallParams
 * binds both Ids at the positions of parameter names that subclasses supply. Subclasses provide
 * the two Ids and three parameter names, and those names must appear in the constructor's
 * parameter lists for getColumnPosition to find them.
 */
package blackboard.persist.user.observer;

import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * ObserverStoredProcedureQuery
 */
abstract class ObserverStoredProcedureQuery extends StoredProcedureQuery
{
  public ObserverStoredProcedureQuery(String strProcedureName)
  {
    super(strProcedureName);
  }

  public ObserverStoredProcedureQuery(String strProcedureName, String[] inParameters)
  {
    super(strProcedureName, inParameters);
  }

  public ObserverStoredProcedureQuery(String strProcedureName, String[] inParameters, String[] outParameters)
  {
    super(strProcedureName, inParameters, outParameters);
  }

  public ObserverStoredProcedureQuery(String strProcedureName, List<String> inParameterList)
  {
    super(strProcedureName, inParameterList);
  }
  
  public ObserverStoredProcedureQuery(String strProcedureName, List<String> inParameterList, List<String> outParameterList)
  {
    super(strProcedureName, inParameterList, outParameterList);
  }

  @Override
  protected void marshallParams(CallableStatement stmt) throws SQLException 
  {
    Bb5Util.setId(stmt, getColumnPosition(getObserverPK()), getObserverId());
    Bb5Util.setId(stmt, getColumnPosition(getUsersPK()), getObserveeId());
    // The INTEGER output parameter is registered only when results are not read from a result set.
    if (!getUseResultSet()) 
    {
        stmt.registerOutParameter(getColumnPosition(getObserverUsersPK()), java.sql.Types.INTEGER);
    }
  }
  
  protected abstract Id getObserverId(); 
  protected abstract Id getObserveeId(); 
  
  protected abstract String getObserverPK(); 
  protected abstract String getUsersPK(); 
  protected abstract String getObserverUsersPK(); 
}
