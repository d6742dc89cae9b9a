package blackboard.platform.reporting.prompt.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries SELECT prompt options from an external query definition.
 * 
 */
public class ExternalSqlSelectPrompt extends AbstractSelectPrompt 
{
  private final String _packageName;
  
  /**
   * Creates a prompt instance for the option-yielding query for the specified parameter.
   *
   * @param packageName Parent package ID
   * @param parameterInfo ParameterInfo instance
   */
  public ExternalSqlSelectPrompt(String packageName, ParameterInfo parameterInfo)
  {
    super(parameterInfo);
    _packageName = packageName;
  }

  /**
   * Get the option text value pairs for display.
   *
   * @return Map containing options
   */
  public Map<String, String> getOptions()
  {
    // A LinkedHashMap keeps the query's row order, so the options render in that order.
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(_packageName + "/parameters/" + getParameterInfo().getName());
      query.setRowHandler(new MapRowHandler(map));
      
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      pm.runDbQuery(query);
      
      return map;
    }
    catch(Exception err)
    {
      // The query runs again on every call, and any failure surfaces unchecked.
      throw new RuntimeException(err);
    }
  }
  
  private static class MapRowHandler implements RowHandler
  {
    private final Map<String, String> _map;

    public MapRowHandler(Map<String, String> map)
    {
      _map = map;
    }
    
    public Object processRow(SelectQuery query, ResultSet rst) throws SQLException
    {
      // Column 1 is the displayed key and column 2 the value, cut to 100 characters. A repeated
      // key replaces the earlier row.
      String key = rst.getString(1);
      String value = StringUtil.truncate(rst.getString(2),100);
      _map.put(key, value);
      return null;
    }
  }
}
