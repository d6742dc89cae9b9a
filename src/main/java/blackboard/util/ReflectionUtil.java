package blackboard.util;

import blackboard.persist.PersistenceException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionUtil
{

  /**
   * returns the value of a property using the property's getter method
   * @param property
   * @param obj
   * @return
   * @throws PersistenceException
   */
  public static Object getPropertyValue(String property, Object obj) throws PersistenceException {
    // A property with no getter, or no property of that name, fails here as a null dereference
    // inside the try, so every such case surfaces as the same PersistenceException.
    Object value = null;
    try {
      PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);
      Method readMethod = descriptor.getReadMethod();
      value = readMethod.invoke(obj);
      
    } catch (Exception e) {
      throw new PersistenceException("Could not get property value [" + property + "] on object " + obj, e);
    }
    
    return value;
  }
  
  /**
   * Sets the property value on an object using the property's set method.
   * @param property
   * @param obj
   * @param value
   * @throws PersistenceException
   */
  public static void setPropertyValue(String property, Object obj, Object value) throws PersistenceException {
    // As with reads, a missing property or a read-only property (no setter) ends in the wrapped
    // PersistenceException, whose message mentions only the set method.
    try {
      PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);
      Method writeMethod = descriptor.getWriteMethod();
      writeMethod.invoke(obj, value);
    } catch (Exception e) {
      throw new PersistenceException("Could not find set method for property [" + property + "] on object " + obj, e);
    }
  }

  /**
   * Gets a property's get method for an object
   * @param property
   * @param obj
   * @return
   * @throws IntrospectionException
   */
  public static Method getPropertyGetter(String property, Object obj) throws IntrospectionException {
    // Throws NullPointerException, not IntrospectionException, when the property does not exist,
    // because the descriptor is null.
    PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);
    return descriptor.getReadMethod();
  }

  /**
   * Gets a property's set method for an object
   * @param property
   * @param obj
   * @return
   * @throws IntrospectionException
   */
  public static Method getPropertySetter(String property, Object obj) throws IntrospectionException {
    PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);
    return descriptor.getWriteMethod();
  }
  
  /**
   * Gets the property descriptor for a property on an object.
   * @param obj
   * @param property
   * @return the descriptor, or null if the property does not exist
   * @throws IntrospectionException
   */
  public static PropertyDescriptor getPropertyDescriptor(Object obj, String property) throws IntrospectionException {
    // Introspection includes inherited properties and the "class" property from Object, so "class"
    // matches here.
    Class<?> objClass = obj.getClass();
    BeanInfo bean = Introspector.getBeanInfo(objClass);
    for (PropertyDescriptor descriptor : bean.getPropertyDescriptors()) {
      if (descriptor.getName().equals(property)) {
        return descriptor;
      }
    }
    return null;
  }

  /**
   * Gets the field value by name
   * @param fieldName
   * @param obj
   * @return
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  public static Object getFieldValue(String fieldName, Object obj) throws NoSuchFieldException, IllegalAccessException {
    // setAccessible lets private fields be read, including those found on a superclass by
    // getField.
    Field field = getField(obj.getClass(), fieldName);
    field.setAccessible(true);
    return field.get(obj);
  }

  /**
   * Sets the field value
   * @param fieldName
   * @param obj
   * @param value
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  public static void setFieldValue(String fieldName, Object obj, Object value) throws NoSuchFieldException, IllegalAccessException {
    Field field = getField(obj.getClass(), fieldName);
    field.setAccessible(true);
    field.set(obj, value);
  }

  /**
   * Gets the field by name, walking up the super classes.
   * @param clazz
   * @param fieldName
   * @return
   * @throws NoSuchFieldException
   */
  public static final Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
    // Private fields of superclasses are found because getDeclaredField is tried on each class in
    // turn; the first match from the subclass upward wins when names are shadowed.
    Field field = null;

    try {
      field = clazz.getDeclaredField(fieldName);
    } catch (NoSuchFieldException nsfe) {
      Class<?> superClazz = clazz.getSuperclass();
      if (superClazz == null) {
        // Reaching a class with no superclass means the name exists nowhere in the hierarchy; the
        // exception rethrown is the one from the topmost class.
        throw nsfe;
      } else {
        field = getField(superClazz, fieldName);
      }
    }
    return field;
  }

  /**
   * Get a list of all the declared fields, walking up the super classes
   * until stopClazz is reached
   * @param clazz
   * @param stopClazz
   * @return
   */
  public static final List<Field> getAllFields(Class<?> clazz, Class<?> stopClazz)
  {
    // Fields come subclass first, then each superclass; stopClazz itself and everything above it
    // are excluded, and with a stopClazz not in the hierarchy the walk goes all the way up to and
    // including Object.
    List<Field> list = new ArrayList<Field>();
    list.addAll(Arrays.asList(clazz.getDeclaredFields()));

    Class<?> superClazz = clazz.getSuperclass();
    if (superClazz != null && !superClazz.equals(stopClazz))
    {
      list.addAll(getAllFields(superClazz, stopClazz));
    }
    return list;
  }
}
