/*
 * Adapts a DbObjectMap into a ValueHandler by forwarding each read and write to the map supplied
 * at construction.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

public class DelegatingValueHandler implements ValueHandler {
  private final DbObjectMap _map;

  public DelegatingValueHandler(DbObjectMap map) {
    _map = map;
  }
  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#getTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String)
   */
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName) throws PersistenceException
  {
    // The map argument is not used here; the value always comes from the _map this handler was
    // built with, and setTargetValue works the same way.
    return _map.getTargetValue(target, mappingName);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#setTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String, java.lang.Object)
   */
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object obj) throws PersistenceException
  {
    _map.setTargetValue(target, mappingName, obj);
  }
}
