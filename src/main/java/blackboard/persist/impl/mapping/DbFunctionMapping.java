/*
 * Exposes a SQL function call as a selectable column. Callers add literal, now() or bound
 * parameters in order; getColumns renders the call text with a ? placeholder for each bound one,
 * and getSqlText adapts that text for Oracle or other databases. The call's result is read and
 * written through a delegate mapping built by setResultType, so that must be called before
 * unmarshall or marshall, and bound parameters are filled through bind by name.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbAttribute;
import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

public class DbFunctionMapping extends AbstractDbMapping
{
  /**
   * Passes NONE for both insert and update use and false for primary key; the LinkedHashMap keeps
   * parameters in the order they are added, which is the order they are rendered.
   */
  public DbFunctionMapping(String name, String functionName, DbMapping.Use insertUse, DbMapping.Use updateUse)
  {
    super(name, DbMapping.Use.NONE, DbMapping.Use.NONE, false);
    _fnName = functionName;
    _parameters = new LinkedHashMap<String, FunctionParameter>();
    _isDynamic = true;
  }

  public BbAttribute.Type getResultType()
  {
    return _resultType;
  }
  
  /**
   * Builds the delegate mapping for the result from the type; only BOOLEAN, ID and INTEGER are
   * accepted, and other types throw IllegalArgumentException.
   */
  public void setResultType(BbAttribute.Type resultType) throws IllegalArgumentException
  {
    _resultType = resultType;


    _resultMapping = getTypeMapping(_resultType);
  }
  
  /**
   * The created mapping uses this mapping's name as both its name and its column name, so the
   * result is read from a column labelled with that name.
   */
  private DbMapping getTypeMapping(BbAttribute.Type mappingType)
  {
    if(mappingType == BbAttribute.Type.BOOLEAN)
    {
        return new DbBooleanMapping(getName(), getName(), DbMapping.Use.NONE, DbMapping.Use.NONE, false);
    }
    else if(mappingType == BbAttribute.Type.ID)
    {
        return new DbIdMapping(getName(), new DataType(this.getClass()), getName(), DbMapping.Use.NONE, DbMapping.Use.NONE, false);
    }
    else if(mappingType == BbAttribute.Type.INTEGER)
    {
        return new DbIntegerMapping(getName(), getName(), DbMapping.Use.NONE, DbMapping.Use.NONE, false);
    }      
    else
    {
      throw new IllegalArgumentException();
    }
  }
  
  @Override
  public DbMapping.Prefix getPrefix()
  {
    return DbMapping.Prefix.FUNCTION;
  }
  
  // The single "column" is the function call text with its parameters.
  @Override
  public String[] getColumns()
  {
    // Example: function f with literal a and bound b renders as f( a, ? ); with no parameters it
    // renders as f(  ).
    StringBuilder buf = new StringBuilder();
    buf.append(_fnName);
    buf.append("( ");
    int i = 0;
    for(FunctionParameter param : _parameters.values())
    {
      buf.append(param.getText());
      if(i < _parameters.size()-1)
      {
        buf.append(", ");
      }
      i++;
    }
    buf.append(" )");
    String[] returnVal = new String[1];
    returnVal[0] = buf.toString();
    return returnVal;
  }
  
  /**
   * A null db falls back to BbDatabase.getDefaultInstance(). On Oracle only the now() escape is
   * rewritten, so f( {fn now()} ) becomes f( SYSDATE ); elsewhere the whole call is prefixed,
   * giving dbo.f( {fn now()} ).
   */
  public String getSqlText(BbDatabase db)
  {
    String column = getColumns()[0];
    String val = "";
    // On Oracle the now() escape becomes SYSDATE; otherwise the function is qualified with "dbo."
    if(db == null)
    {
      db = BbDatabase.getDefaultInstance();
    }
    if(db.isOracle())
    {
      val = column.replaceAll("\\{fn now\\(\\)\\}", "SYSDATE");
    }
    else
    {
      val = "dbo." + column;
    }    
    return val;  
  } 
  
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    return _resultMapping.unmarshall(container, rst, strTableAlias);
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException 
  {
    return null;
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException, PersistenceException 
  {
    return _resultMapping.marshall(container, stmt, nStartPos, obj);
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    // We are not setting up out parameter support on marshalling / unmarshalling for now.
    //
  }
  
  /**
   * Parameters are keyed by their text, so adding the same text again replaces that entry but
   * keeps its first position; the now() literal can therefore appear only once.
   */
  public void addLiteralParameter(String parameter)
  {
    _parameters.put(parameter, new FunctionParameter(parameter, null));
  }
  
  public void addNowLiteralParameter()
  {
    _parameters.put(NOW_PARAM, new FunctionParameter(NOW_PARAM, null));
  }
  
  /**
   * The parameter renders as ? and gets a typed mapping from getTypeMapping, so paramType must be
   * BOOLEAN, ID or INTEGER.
   */
  public void addBoundParameter(String parameter, BbAttribute.Type paramType)
  {
    _parameters.put(parameter, new FunctionParameter(parameter, paramType));
  }
  
  /**
   * name must be one added with addBoundParameter, since a literal has no mapping to marshall
   * with; the returned count lets the caller move to the next placeholder, binding in the order
   * getColumns lists them.
   */
  public int bind(String name, Container container, PreparedStatement stmt, int startPos, Object obj) throws SQLException, PersistenceException
  {
    FunctionParameter param = _parameters.get(name);
    return param.bind(container, stmt, startPos, obj);
  }
  
  private final String _fnName;
  private final LinkedHashMap<String, FunctionParameter> _parameters ;
  private BbAttribute.Type _resultType;
  private DbMapping _resultMapping;
  
  private static String NOW_PARAM = "{fn now()}";
  
  /**
   * Holds one argument: either literal text emitted as it is, or a bound slot whose value is
   * marshalled through its own typed mapping.
   */
  private class FunctionParameter
  {
    private FunctionParameter(String text, BbAttribute.Type paramType)
    {
      _text = text;
      _paramType = paramType;
      _bound = (_paramType != null);
      if(_bound)
      {
        _paramMapping = getTypeMapping(_paramType);
      }
    }
    
    public int bind(Container container, PreparedStatement stmt, int startPos, Object obj) throws SQLException, PersistenceException
    {
      return _paramMapping.marshall(container, stmt, startPos, obj);
    }
    
    public String getText()
    {
      if(_bound)
      {
        return "?";
      }
      return _text;
    }
    
    String _text;
    BbAttribute.Type _paramType;
    DbMapping _paramMapping;
    boolean _bound;
  }
}
