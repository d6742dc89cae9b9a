package blackboard.persist.impl.external;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.StringUtil;

import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.IncludeEventHandler;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

/**
 * The intent of this class is to provide a means for other ExternalQuery implementations
 * to reuse common behavior.
 *
 */
public class ExternalQueryHelper
    implements ExternalQuery, ReferenceInsertionEventHandler, IncludeEventHandler
{
  private String _queryName = null;
  private Query _query = null;
  private VelocityEngine _engine = null;
  private final List<MapContainer> _maps = new ArrayList<MapContainer>();
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private final Map<String, Object> _variables = new LinkedHashMap<String, Object>();
  private final List<ParamContainer> _params = new ArrayList<ParamContainer>();

  private static final String MAP_PREFIX = "map";
  private static final String PARAM_PREFIX = "param";
  private static final String QUERY_VAR = "query";
  /**
   * This must agree with the encoding ExternalSqlLoader uses to produce the template bytes.
   */
  private static final String ENCODING = "iso-8859-1";

  /**
   * Matches references such as $param.name, ${param.name}, ${param.map.name} and
   * ${param.map2.name}. Group 1 is the optional map name and group 2 is the parameter name.
   */
  private static final Pattern PARAM_PATTERN =
      Pattern.compile("\\$\\{?"+PARAM_PREFIX+"\\.("+MAP_PREFIX+"\\d*)?\\.?(\\w+)\\}?");

  public ExternalQueryHelper(String queryName, VelocityEngine engine, Query query)
  {
    _queryName = queryName;
    _query = query; //the select or update query
    _engine = engine;
  }

  public String getQueryName()
  {
    return _queryName;
  }

  /**
   * Provides access to the query that owns this helper.
   *
   * @return The select or update query.
   */
  public Query getQuery()
  {
    return _query;
  }

  /**
   * Associates a DbObjectMap to be used contribute to or generate sql.
   *
   * @param map The map to be added.
   */
  public void addMap(DbObjectMap map)
  {
    addMap(map, null);
  }

  /**
   * Associates a DbObjectMap to be used contribute to or generate sql.  The supplied
   * object is used by the map for creating bind parameters.
   *
   * @param map The map to associate to the query.
   * @param obj An object used to create parameter values against the map.
   */
  public void addMap(DbObjectMap map, Object obj)
  {
    _maps.add(new MapContainer(map, obj));
  }

  /** {@inheritDoc} */
  public void setValue(String paramName, Object value)
  {
    _values.put(paramName, value);
  }

  /**
   * {@inheritDoc}
   */
  public void setVariable(String variableName, Object value)
  {
    _variables.put(variableName, value);
  }

  /**
   * Evaluates the Velocity template.
   *
   * @return The PreparedStatement sql.
   * @throws PersistenceException
   */
  public String getSql() throws PersistenceException
  {
    VelocityContext context = new VelocityContext();

    //First, add the variables to the context.
    if(_variables.size() > 0)
    {
      // Variables go in first, so the map, map1..mapN and query entries added afterwards override
      // any variable with the same name.
      for(String key : _variables.keySet())
      {
        context.put(key, _variables.get(key));
      }
    }

    //Next, add the maps after wrapping them in SqlMapWrapper.
    if(_maps.size() > 0)
    {
      SqlMapWrapper primaryMap = _maps.get(0).getWrapper();
      //If available, expose the first map as both map and map1.
      context.put(MAP_PREFIX, primaryMap);
      // The first map is reachable as both "map" and "map1". Later maps become map2, map3 and so
      // on, in the order they were added.
      context.put(MAP_PREFIX + "1", primaryMap);

      //Add any other maps to the context.
      for(int i = 1; i < _maps.size(); i++)
      {
        context.put(MAP_PREFIX + (i + 1), _maps.get(i).getWrapper());
      }
    }

    //Finally, add the query itself.
    context.put(QUERY_VAR, new SqlQueryWrapper(_query));

    //Hook into reference insertion (to create bind variables) and file inclusion (to resolve included sql names).
    EventCartridge ec = new EventCartridge();
    // This helper is the handler, so rendering fills _params. Calling getSql twice on one helper
    // appends the parameters twice.
    ec.addEventHandler(this);
    ec.attachToContext(context);

    boolean success = false;
    String sql = null;

    try
    {
      StringWriter writer = new StringWriter();
      // mergeTemplate resolves _queryName through the configured resource loader. The name takes
      // the form "file/sqlName".
      success = _engine.mergeTemplate(_queryName, ENCODING, context, writer);
      sql = writer.toString();
    }
    catch(Exception e)
    {
      throw new PersistenceException(e);
    }

    // When mergeTemplate returns false without throwing, the result is treated as a failure rather
    // than returning partial SQL.
    if(success)
      return sql;
    else //If we do not throw an exception, then we really should return something.
      throw new RuntimeException("Sql template processing failed.  Please check the logs.");
  }

  /**
   * Uses the stored query/prepared statement parameters to bind values to the PreparedStatement.
   *
   * @param stmt
   * @throws SQLException
   * @throws PersistenceException
   */
  public void bind(PreparedStatement stmt) throws SQLException, PersistenceException
  {
    // JDBC indexes start at 1. Each container reports how many placeholders it consumed, so a
    // mapping covering several columns advances idx by more than one.
    int idx = 1;
    for(ParamContainer container : _params)
    {
      idx += container.bind(stmt, idx);
    }
  }

  /**
   * Provide an unmarshaller based upon the maps contained in this helper.  This method assumes
   * each map is unique.
   *
   * @return A DbUnmarshaller instance.
   */
  public DbUnmarshaller getUnmarshaller()
  {
    //Unmarshalling will fail without our maps.
    if(_maps.size() == 0)
    {
      String msg = "Automated result set unmarshalling can not be performed because no maps were added." +
          "  Add a map to the query or override result set processing";
      throw new RuntimeException(msg);
    }

    //Build our list of unmarshallers.
    List<DbUnmarshaller> ums = new ArrayList<DbUnmarshaller>();
    // Only maps whose columns were rendered into the SELECT through getColumns take part, in the
    // order they were added. The chain order must therefore match the column order in the SQL.
    for(int i = 0; i < _maps.size(); i++)
    {
      MapContainer container = _maps.get(i);
      SqlMapWrapper wrapper = container.getWrapper();
      if(wrapper.wasIncludedInSelect())
      {
        //Use the table alias the map was rendered with, if any.
        ums.add(container.getMap().getUnmarshaller(wrapper.getTableAlias()));
      }
    }

    //Automate unmarshalling if possible.
    if(ums.size() > 1)
    {
      //If we have multiple unmarshallers, chain them together.
      return new ChainedDbUnmarshaller(ums.toArray(new DbUnmarshaller[ums.size()]));
    }
    else if(ums.size() == 1) //If we have one unmarshaller, return it.
      return ums.get(0);
    else //We have no unmarshallers.
    {
      //Let the user know exactly what happened and how they can correct it.
      String msg = "An unmarshaller can not be created because no map was used in the creation" +
          " of the select clause. To correct this, use a map to generate the select column list or " +
          "override result set processing. ";
      throw new RuntimeException(msg);
    }
  }

  private ParamContainer getParamContainer(String paramName, String mapName)
  {
    DbMapping mapping = null;
    MapContainer container = null;

    //Find the mapping if possible.
    if(!StringUtil.notEmpty(mapName)) //No name was specified
    {
      for(Iterator<MapContainer> i = _maps.iterator(); i.hasNext();)
      {
        container = i.next();
        mapping = container.getMap().getMapping(paramName);
        if(null != mapping)
          break;
      }
    }
    else
    {
      int index = 0;
      // "map" yields index 0 and "map3" yields index 2. An index beyond the added maps throws
      // IndexOutOfBoundsException.
      String mapIndexStr = mapName.substring(MAP_PREFIX.length());
      if(mapIndexStr.length() > 0)
        index = Integer.parseInt(mapIndexStr) - 1;

      container = _maps.get(index);
      mapping = container.getMap().getMapping(paramName);

      if(mapping == null)
      {
        String msg = String.format("Unable to locate a mapping named \"%s\" in \"%s\".", paramName, mapName);
        throw new RuntimeException(msg);
      }
    }

    //Determine if we have a supplied value.
    Object obj = _values.get(paramName);

    //If we do not have one, and would have an object to retrieve its value, use that.
    if(null == obj && null != mapping && null != container)
    {
      try
      {
        Object exampleObj = container.getObject();
        if(exampleObj != null)
          obj = container.getMap().getTargetValue(exampleObj, paramName);
      }
      catch(PersistenceException pe)
      {
        String msg = String.format("Failed to retrieve a value by example for \"%s\".", paramName);
        throw new RuntimeException(msg, pe);
      }
    }

    //We have no value and no object returned a value.
    //At this point, we can not continue to bind this parameter because we are not sure what to do.
    if(obj == null)
    {
      String msg = String.format("Unable to locate a value for parameter \"%s\".", paramName);
      throw new RuntimeException(msg);
    }

    return new ParamContainer(mapping, obj);
  }

  /** {@inheritDoc} */
  public Object referenceInsert(String reference, Object value)
  {
    //If this is a prepared statement parameter, we must create a container so that we
    //can marshal the value later.
    Matcher matcher = PARAM_PATTERN.matcher(reference);
    if(matcher.matches())
    {
      String mapName = matcher.group(1);
      String paramName = matcher.group(2);

      //Add the container to our list of parameters for binding at a later point.
      _params.add(getParamContainer(paramName, mapName));
      // Each matched reference becomes a JDBC placeholder. The order of _params follows the order
      // in which they are rendered.
      return "?";
    }

    return value;
  }

  /** {@inheritDoc} */
  public String includeEvent(String includeResourcePath, String currentResourcePath, String directiveName)
  {
    //If we have a file component, we have a sql name and will not help out here.
    if(ExternalSqlLoader.getFileComponent(includeResourcePath) != null)
      return includeResourcePath;

    String fileComp = ExternalSqlLoader.getFileComponent(currentResourcePath);
    return ExternalSqlLoader.createResourceName(fileComp, includeResourcePath);
  }

  private static class MapContainer
  {
    private DbObjectMap _map = null;
    private Object _obj = null;
    private SqlMapWrapper _wrapper = null;

    public MapContainer(DbObjectMap map, Object obj)
    {
      _map = map;
      _obj = obj;

      _wrapper = new SqlMapWrapper(_map, _obj);
    }

    public DbObjectMap getMap()
    {
      return _map;
    }

    public Object getObject()
    {
      return _obj;
    }

    public SqlMapWrapper getWrapper()
    {
      return _wrapper;
    }
  }

  private class ParamContainer
  {
    private DbMapping _mapping = null;
    private Object _obj = null;

    public ParamContainer(DbMapping mapping, Object obj)
    {
      _mapping = mapping;
      _obj = obj;
    }

    public int bind(PreparedStatement stmt, int index) throws SQLException, PersistenceException
    {
      // Parameters with no mapping are bound by runtime type. Each such parameter occupies exactly
      // one placeholder.
      if(_mapping == null) //We were map-less and are trying to detect the type of object present.
      {
        if(_obj instanceof Id)
          Bb5Util.setId(stmt, index, (Id)_obj);
        //This will suffice for handling Strings and NLS Strings.
        else if(_obj instanceof StringWrapper && ((StringWrapper)_obj).isTargetColumnMultibyte())
          DbUtil.setNString(stmt, index, ((StringWrapper)_obj).getValue(), _query.getBbDatabase().isOracle());
        else if(_obj instanceof Calendar)
          DbUtil.setCalendar(stmt, index, (Calendar)_obj);
        else //Have faith that the target JDBC driver will handle the rest appropriately.
          stmt.setObject(index, _obj);

        //Only increment by one.
        return 1;
      }

      //Have an actual mapping to handle the marshalling of the supplied value.
      return _mapping.marshall(getQuery().getContainer(), stmt, index, _obj);
    }
  }
}
