/*
 * Reads and writes an object's field directly by reflection, using the mapping's physical name as
 * the field name rather than the mapping name. Each call looks up the mapping in the map it is
 * given. Any exception raised along the way is rethrown wrapped in a PersistenceException.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.util.ReflectionUtil;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * 
 * Retrieves and stores the values from an object's fields
 *
 */
public class FieldValueHandler implements ValueHandler
{

  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#setTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String, java.lang.Object)
   */
  public void setTargetValue(final Object target, DbObjectMap map, final String mappingName, final Object value)
      throws PersistenceException
  {
    try
    {
      DbMapping mapping = map.getMapping(mappingName);
      ReflectionUtil.setFieldValue(mapping.getPhysicalName(), target, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.ValueHandler#getTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String)
   */
  public Object getTargetValue(final Object target, DbObjectMap map, final String mappingName)
      throws PersistenceException
  {
    try
    {
      final DbMapping mapping = map.getMapping(mappingName);
      // The read runs inside AccessController.doPrivileged, so the reflective access is checked
      // against this code's own permissions rather than those of every caller on the stack;
      // setTargetValue does not do this.
      return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      { 
        public Object run() throws Exception
        {
          return ReflectionUtil.getFieldValue(mapping.getPhysicalName(), target);
        }
      }); 
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }

}
