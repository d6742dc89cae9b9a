package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The nested unmarshaller is used to unmarshall more complex types that may be nested within the main object. For
 * the main object then, to unmarshall it we have to unmarshall both the main object and each of the
 * nested structures and set the values appropriately on the main object.
 */
public class NestedDbUnmarshaller
    implements DbUnmarshaller
{

  private final DbObjectMapUnmarshaller _baseUnmarshaller;

  /**
   * A LinkedHashMap keeps the nested unmarshallers in the order they were added, so init and
   * unmarshall visit them the same way each time. Adding the same name again replaces the earlier
   * one.
   */
  private final Map<String, DbUnmarshaller> _nestedUnmarshallers = new LinkedHashMap<String, DbUnmarshaller>();

  public NestedDbUnmarshaller(DbObjectMapUnmarshaller baseUnmarshaller)
  {
    _baseUnmarshaller = baseUnmarshaller;
  }

  public void add(String name, DbUnmarshaller nested)
  {
    _nestedUnmarshallers.put(name, nested);
  }

  /**
   * Every unmarshaller gets the same container and result set, so all read from the current row.
   */
  public void init(Container container, ResultSet rst)
  {
    _baseUnmarshaller.init(container, rst);
    for (DbUnmarshaller um : _nestedUnmarshallers.values())
    {
      um.init(container, rst);
    }
  }

  public Object unmarshall()
      throws SQLException, PersistenceException
  {
    // The base object is built first so each nested value can be set on it by property name.
    Object target = _baseUnmarshaller.unmarshall();
    for (Map.Entry<String, DbUnmarshaller> entry : _nestedUnmarshallers.entrySet())
    {
      Object value = entry.getValue().unmarshall();
      _baseUnmarshaller.getDbObjectMap().setTargetValue(target, entry.getKey(), value);
    }
    return target;
  }
}
