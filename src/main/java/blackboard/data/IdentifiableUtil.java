package blackboard.data;

import blackboard.base.FormattedText;
import blackboard.persist.Id;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Utility class for functions involving {@link Identifiable} instances.
 *
 */
public class IdentifiableUtil
{
  /**
   * integer value returned when getSafePropertyValue encounters a null
   * Integer value.
   */
  public static final Integer SAFE_INTEGER = -1;
  /**
   * long value returned when getSafePropertyValue encounters a null
   * Long value.
   */
  public static final Long SAFE_LONG = -1L;
  /**
   * float value returned when getSafePropertyValue encounters a null
   * Float value.
   */
  public static final Float SAFE_FLOAT = new Float(-1);
  /**
   * double value returned when getSafePropertyValue encounters a null
   * Double value.
   */
  public static final Double SAFE_DOUBLE = new Double(-1);
  /**
   * boolean value returned when getSafePropertyValue encounters a null
   * Boolean value.
   */
  public static final Boolean SAFE_BOOLEAN = Boolean.FALSE;
  /**
   * String value returned when getSafePropertyValue encounters a null
   * String value.
   */
  public static final String SAFE_STRING = "";
  /**
   * Id value returned when getSafePropertyValue encounters a null
   * Id value.
   */
  public static final Id SAFE_ID = Id.UNSET_ID;
  /**
   * FormattedText value returned when getSafePropertyValue encounters a null
   * FormattedText value.
   */
  public static final FormattedText SAFE_FORMATTED_TEXT = new FormattedText();

  /**
   * Returns the safe value of a getter property for a method on an {@link Identifiable} instance.
   * @param i the {@link Identifiable} instance to get the property value from 
   * @param property the property to get
   * @param typeClass the {@link Class} type of the property to get.  Only supports the following property types:
   * Boolean, Double, Float, Integer, Long, String, FormattedText and Id
   * @return the safe value for the property
   * @throws IllegalArgumentException an IllegalArgumentException will be thrown if a property or property's 
   * getter method does not exist, or if property type class doesn't match the type of the getter
   * method's return type 
   * @throws Exception an exception will be thrown if there are any reflection problems
   */
  public static <T>  T getSafePropertyValue(Identifiable i, String property, Class<T> typeClass) throws IllegalArgumentException, Exception
  {
    // Properties from Object, such as "class", are excluded from the search.
    BeanInfo beanInfo = Introspector.getBeanInfo(i.getClass(), Object.class);
    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
    for (PropertyDescriptor descriptor: descriptors)
    {
      // Property names match without regard to case; the first match decides, even if it has no
      // getter.
      if (descriptor.getName().equalsIgnoreCase(property)) 
      {
        Method method = descriptor.getReadMethod();
        if (method != null)
        {
          // The getter is invoked before the type check, so side effects happen even when the type
          // then fails.
          @SuppressWarnings("unchecked")
          T obj = (T)method.invoke(i);
          
          // make sure the typeClass matches the getter return type
          // if not throw IllegalArgumentException
          if (typeClass == descriptor.getPropertyType())
          {
            return getSafeValue(obj, typeClass);
          }
          else
          {
            throw new IllegalArgumentException("Given property type class does not match property getter return value type. " +
            		"Given: " + typeClass.getName() + ", Expected: " + descriptor.getPropertyType().getName());
          }
        }
        break;
      }
    }
    // Reached both when no property matches and when the match has no read method.
    throw new IllegalArgumentException("Property does not exist or there is no getter method for the property");
  }

  /**
   * Convenience method that returns a safe value from the provided object depending on the given {@link Class} type.
   * Only supports the following property types:  Boolean, Double, Float, Integer, Long, String, FormattedText and Id
   * @param <T>
   * @param obj a value of the given class type
   * @param type the class type of the given object
   * @return the safe value or the passed in value depending on whether it is null or not
   */
  public static <T> T getSafeValue(T obj, Class<T> type)
  {
    // Only null is replaced; -1, 0 or "" from a getter passes through unchanged.
    if (obj == null)
    {
      if (Boolean.class == type)
      {
        return (T)SAFE_BOOLEAN;
      }
      else if (Double.class == type)
      {
        return (T)SAFE_DOUBLE;
      }
      else if (Float.class == type)
      {
        return (T)SAFE_FLOAT;
      }
      else if (Integer.class == type)
      {
        return (T)SAFE_INTEGER;
      }
      else if (Long.class == type)
      {
        return (T)SAFE_LONG;
      }
      else if (String.class == type)
      {
        return (T)SAFE_STRING;
      }
      else if (FormattedText.class == type)
      {
        // The same shared FormattedText instance is returned every time, so callers should not
        // modify it.
        return (T)SAFE_FORMATTED_TEXT;
      }
      else if (Id.class == type)
      {
        return (T)SAFE_ID;
      }
    }
    // An unsupported type with a null value still returns null.
    return obj;
  }
}
