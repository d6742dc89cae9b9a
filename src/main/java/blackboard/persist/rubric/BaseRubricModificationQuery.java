package blackboard.persist.rubric;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base rubric modification query that can be extended to create specific rubric
 * modification query classes.
 */
public class BaseRubricModificationQuery extends ModificationQuery
{
  /**
   * Types the parameters a query binds; each one maps to one setter in prepareStatement.
   */
  public static enum ParameterDataType
  {
    ID, STRING, DATE, INTEGER, BOOLEAN
  }

  /**
   * This class represents a parameter value and data type which is used by the
   * <code>BaseRubricModificationQuery</code> to construct prepared statement for Rubric queries.
   */
  public static class ParameterObject
  {
    ParameterDataType _paramDataType;
    Object _paramValue;

    /**
     * Constructs this parameter object with the given parameters.
     * 
     * @param paramDataType
     *          Type of the parameter object, must not be <code>null</code>.
     * @param parameterValue
     *          Value of the parameter object, based on the type one of following is accepted :<br/>
     *          <code>Id, String,Calendar, Integer and Boolean</code>
     */
    public ParameterObject(ParameterDataType paramDataType, Object parameterValue)
    {
      // The value may be null, but the type may not, since prepareStatement switches on it.
      if (paramDataType == null)
      {
        throw new IllegalArgumentException("Parameter data type is invalid");
      }

      _paramDataType = paramDataType;
      _paramValue = parameterValue;
    }

    public ParameterDataType getParamDataType()
    {
      return _paramDataType;
    }

    public Object getParamValue()
    {
      return _paramValue;
    }
  }

  private final String _queryString;
  /**
   * Parameters are bound in list order, so the list must follow the order of the '?' marks.
   */
  private final List<ParameterObject> _parameterObjectList = new ArrayList<ParameterObject>();

  /**
   * Constructs this <code>BaseRubricModificationQuery</code> with the query that has only one
   * parameter.
   * 
   * @param queryString
   *          The query string which can have only one '?' (parameter place holder).
   * @param dataType
   *          Data Type of the parameter, must not be <code>null</code>.
   * @param parameter
   *          The query parameter object, based on the data type one of following is accepted :<br/>
   *          <code>Id, String,Calendar, Integer and Boolean</code>
   */
  protected BaseRubricModificationQuery(String queryString, ParameterDataType dataType,
      Object parameter)
  {
    // The parameter value itself may be null; only the query and its type are checked.
    if ((queryString == null) || (dataType == null))
    {
      throw new IllegalArgumentException("Query string and parameter data type are invalid");
    }

    _queryString = queryString;

    ParameterObject paramObject = new ParameterObject(dataType, parameter);
    _parameterObjectList.add(paramObject);
  }

  /**
   * Constructs this <code>BaseRubricModificationQuery</code>.
   * 
   * @param queryString
   *          The query string with parameters in sequence. &quot; '?' (parameter place holder) must
   *          be used anywhere in query string, based on the order the list is initialized&quot;
   * @param parameterObjects
   *          The query parameters, in the order of their place holders.
   */
  protected BaseRubricModificationQuery(String queryString, List<ParameterObject> parameterObjects)
  {
    if (queryString == null)
    {
      throw new IllegalArgumentException("Query string is invalid");
    }

    _queryString = queryString;

    // A null list throws NullPointerException here; an empty list binds no parameters.
    _parameterObjectList.addAll(parameterObjects);
  }
  
  /**
   * Populates the Statement based on the Query Parameters.
   *
   * @param con The connection to work on.
   * @return the statement with parameters set.
   * @throws SQLException
   */
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement(_queryString);

    // JDBC parameter positions start at 1, so the first object binds to the first '?'.
    int position = 1;

    for (ParameterObject parameterObject : _parameterObjectList)
    {
      ParameterDataType dataType = parameterObject.getParamDataType();
      Object _paramValue = parameterObject.getParamValue();
           
      // Each value is cast to the Java type of its data type; a mismatch throws
      // ClassCastException.
      if (dataType.equals(ParameterDataType.ID))
      {
        Bb5Util.setId(stmt, position, (Id)_paramValue);
      }
      else if(dataType.equals(ParameterDataType.STRING))
      {
        DbUtil.setString(stmt, position, (String)_paramValue);
      }
      else if(dataType.equals(ParameterDataType.DATE))
      {
        DbUtil.setCalendar(stmt, position, (Calendar)_paramValue);
      }
      else if(dataType.equals(ParameterDataType.INTEGER))
      {
        DbUtil.setInteger(stmt, position, (Integer)_paramValue);
      }
      else if(dataType.equals(ParameterDataType.BOOLEAN))
      {
        // Booleans are stored as Y/N strings, not as SQL booleans.
        DbUtil.setString(stmt, position, DbUtil.booleanToYN((Boolean)_paramValue));
      }
      else
      {
        // Reached only if a new enum constant is added without a branch here.
        throw new IllegalArgumentException("Parameter data type is not supported by Rubric delete query.");
      }

      position++;
    }

    return stmt;
  }
}
