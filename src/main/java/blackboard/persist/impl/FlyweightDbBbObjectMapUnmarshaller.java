package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * A flyweight object deduping the instances based on the query alias.
 *
 */
public class FlyweightDbBbObjectMapUnmarshaller
  extends DbBbObjectMapUnmarshaller
{
  /**
   * One instance is kept per table alias for the life of this unmarshaller, so later rows with the
   * same alias get back the first instance created.
   */
  private HashMap<String, Object> _targets = new HashMap<String, Object>();

  public FlyweightDbBbObjectMapUnmarshaller(DbObjectMap map,
                                            String strTableAlias)
  {
    super(map, strTableAlias);
  }

  /**
   * Returns the instance cached for the table alias, creating it from the mapping on first use.
   */
  @Override
  protected Object getTargetObject(DbObjectMap objectMap, String tableAlias)
      throws SQLException, PersistenceException
  {
    try
    {
      // containsKey is used rather than a null check on get, so a cached null value is returned
      // rather than rebuilt.
      if (_targets.containsKey(tableAlias))
        return _targets.get(tableAlias);
      // Create and add the new one.
      Object target = objectMap.newObjectInstance(_rst, tableAlias);
      _targets.put(tableAlias, target);
      return target;
    }
    catch (RuntimeException e)
    {
      // Runtime failures while creating the instance surface as PersistenceException, which
      // callers already declare.
      throw new PersistenceException("Error instantiating object during unmarshall.", e);
    }
  }
}
