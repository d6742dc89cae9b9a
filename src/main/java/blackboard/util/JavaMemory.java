package blackboard.util;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides memory management & statistics information
 * for reporting.
 *
 */

public class JavaMemory
{
   /**
    * Retrieve the value of a field.  Access errors are ignored and
    * result in a null value.
    *
    * @param obj - Object the field belongs to.
    * @param field - Field to get the value of.
    * @return Object The value of the object.
    */
    public static final Object getFieldValue(Object obj, Field field)
    {
        // Null is returned both for a null field value and for a failed access, so callers cannot
        // tell the two apart.
        Object value = null;

        try
        {
            value= field.get(obj);
        }
        catch (IllegalArgumentException iae)
        {
        }
        catch (IllegalAccessException iae)
        {
        }
        catch (NullPointerException npe)
        {
        }
        catch (Exception e)
        {
            // Only unexpected exceptions are logged. Argument, access and null-pointer failures
            // are silently ignored.
            _log.logError("Error determining field value: ", e);
        }
        return value;
    }

   /**
    * Retrieve the fields that were declared with a class.
    *
    * @param clazz - Class object to get the fields for.
    * @return List - List of fields that were declared in the class.
    */
    protected static final List<Field> getDeclaredFields(Class<?> clazz)
    {
        // Private fields become readable by getFieldValue. Only fields declared on this class are
        // included, not inherited ones.
        String className = clazz.getName();

        // see if this class is in the cache
        List<Field> declaredFields = _declaredFieldCache.get(className);

        if (declaredFields != null)
        {
            return declaredFields;
        }

        // get the field
        Field[] fields = clazz.getDeclaredFields();

        // make the field accessible
        Field.setAccessible(fields, true);

        declaredFields = new ArrayList<Field>();

        // add each field to the List since its not static
        for (Field field : fields)
        {
            // ignore static fields
            if(!Modifier.isStatic(field.getModifiers()))
            {
                declaredFields.add(field);
            }
        }

        // add declared field List for the class to the cache...
        addToDeclaredFieldCache(className, declaredFields);

        // The cached list itself is returned and shared by all callers, so it must not be
        // modified.
        return declaredFields;
    }

    /**
     * Helper method for adding the class fields to the field cache.
     *
     * Note: synchronize to make sure that we only add for a given className once in the map.
     *
     * @param className name of the class we're looking to cache
     * @param declaredFields declared fields of the class
     */
   private static void addToDeclaredFieldCache(String className, List<Field> declaredFields)
   {
     // Two threads may build lists for the same class at once. The first one stored wins, and the
     // other caller still gets its own equivalent list.
     synchronized (_declaredFieldCache)
     {
         if (!_declaredFieldCache.containsKey(className))
         {
             _declaredFieldCache.put(className, declaredFields);
         }
     }
   }

    // This is used in catch blocks that cannot be logged by using a Context object
    private static Log _log = LogServiceFactory.getInstance().getDefaultLog();

    // cache is static across sessions because these class objects are
    // static across the JVM.
    private static HashMap<String, List<Field>> _declaredFieldCache
         = new HashMap<String, List<Field>>();
}
