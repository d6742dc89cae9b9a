package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.util.ReflectionUtil;

/**
 * 
 * Retrieves and stores the values from an object's JavaBean fields
 *
 */
public class ReflectionValueHandler implements ValueHandler
{

  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#setTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String, java.lang.Object)
   */
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object value)
      throws PersistenceException
  {
    // Uses the logical mapping name as the property name; the map is not consulted.
    ReflectionUtil.setPropertyValue(mappingName, target, value);
  }


  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#getTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String)
   */
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName) throws PersistenceException
  {
    // Unlike the field handler, reads here are not wrapped in a privileged block.
    return ReflectionUtil.getPropertyValue(mappingName, target);
  }

}
