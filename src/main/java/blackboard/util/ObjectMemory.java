package blackboard.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class can be used to determine the memory footprint of an object. It is not a tool to
 * determine the size of the heap at any given time. The results of the methods in this class are
 * not measurements in terms of space occupied (that is, megabytes and so on) but in terms of storage
 * units in the unspecified underlying implementation.
 * <br/>
 * <br/>An example to get the size of an object:
 * <pre>
 *    ObjectMemory objMem = new ObjectMemory();
 *    long objSize = objMem.sizeof(anyJavaObject);
 * </pre>
 *
 * @see blackboard.util.JavaMemory
 */
public class ObjectMemory
{
  /**
   * Initial capacity of the map of visited objects.
   */
  private static final int INITIAL_SIZE = 512000;

  /**
   * Number of bytes per reference.
   */
  private static final int SZ_REF = 4;

  /**
   * A set of objects we never want to count again, keyed by class name and identity hash code.
   */
  private Map<String, Boolean> _visited = null;

  /**
   * Returns the size of an object by navigating the object and summing all fields and all child
   * objects, respectively.
   *
   * @param object the object
   * @return size
   * @throws IllegalArgumentException Thrown by {@link JavaMemory#getFieldValue(Object, Field)}.
   */
  public long sizeof(Object object) throws IllegalArgumentException
  {
    if (null == object)
      return 0;

    // A new visited map is made per call, so objects seen in an earlier call are counted again;
    // within one call each object is counted once. The map is an instance field, so run only one
    // sizeof at a time per instance.
    _visited = new HashMap<String, Boolean>(INITIAL_SIZE);

    long totalSize = 0;
    try {
      Class<?> objectClass = object.getClass();
      if (objectClass.isPrimitive()) {
        totalSize += sizeofPrimitive(objectClass);
      } else if (objectClass.isArray()) {
        totalSize += sizeofArray(object, objectClass);
      } else {
        totalSize += sizeofObject(object, objectClass);
      }
    } finally {
      // Dropped in finally so the large map is not kept alive between calls, even when a field
      // read throws.
      _visited = null;
    }

    return totalSize;
  }

  /**
   * A map from primitive types as used in Field.getType to the respective size in number of
   * references. This provides some performance gain, too, as there is no switch statement required
   * to determine the size.
   */
  private static final Map<Class<?>, Long> PRIMITIVE_SIZE_MAP = new HashMap<Class<?>, Long>();
  /**
   * Values follow the Java primitive widths in bytes; void has no storage and counts 0.
   */
  static
  {
    PRIMITIVE_SIZE_MAP.put(Boolean.TYPE, Long.valueOf(1));
    PRIMITIVE_SIZE_MAP.put(Byte.TYPE, Long.valueOf(1));
    PRIMITIVE_SIZE_MAP.put(Character.TYPE, Long.valueOf(2));
    PRIMITIVE_SIZE_MAP.put(Short.TYPE, Long.valueOf(2));
    PRIMITIVE_SIZE_MAP.put(Integer.TYPE, Long.valueOf(4));
    PRIMITIVE_SIZE_MAP.put(Long.TYPE, Long.valueOf(8));
    PRIMITIVE_SIZE_MAP.put(Float.TYPE, Long.valueOf(4));
    PRIMITIVE_SIZE_MAP.put(Double.TYPE, Long.valueOf(8));
    PRIMITIVE_SIZE_MAP.put(Void.TYPE, Long.valueOf(0));
  }

  /**
   * Returns the size of a primitive type in "references".
   *
   * @param clazz one of Boolean.TYPE, Character.TYPE, Integer.TYPE, etc.
   * @return the size
   */
  private static long sizeofPrimitive(final Class<?> clazz)
  {
    final Long size = PRIMITIVE_SIZE_MAP.get(clazz);
    // A class that is not in the map, such as any reference type, counts as one reference of
    // SZ_REF units.
    return (null != size) ? size.longValue() : SZ_REF;
  }

  /**
   * Returns the size of an array (given as an object). If the array is null or has been visited
   * already, return 0.
   *
   * @param array the array object
   * @param arrayClass the corresponding class
   * @return the size
   */
  private long sizeofArray(Object array, final Class<?> arrayClass)
  {
    String arrayHash = getObjectHash(array, arrayClass);
    // Marking before descending makes cycles terminate. Keys use identity, so two equal but
    // distinct objects are both counted.
    if ((null == arrayHash) || (_visited.containsKey(arrayHash)))
      return 0;

    _visited.put(arrayHash, Boolean.TRUE);

    long sz = 0;

    Class<?> componentType = arrayClass.getComponentType();
    if (componentType.isPrimitive()) {
      // For a primitive component the total is length times width, e.g. an int[10] gives 10 * 4 =
      // 40. Neither path adds anything for the array header or the reference slots.
      sz = Array.getLength(array) * sizeofPrimitive(componentType);
    } else {
      for (int i = 0; i < Array.getLength(array); i++) {
        Object object = Array.get(array, i);
        if (null != object) {
          Class<?> objectClass = object.getClass();
          if (objectClass.isArray()) {
            sz += sizeofArray(object, objectClass);
          } else {
            sz += sizeofObject(object, objectClass);
          }
        }
      }

    }

    return sz;
  }

  /**
   * Returns the size of an object. If the object is null or has been visited already, return 0.
   *
   * @param object the object
   * @param objectClass the corresponding class
   * @return the size
   */
  private long sizeofObject(Object object, final Class<?> objectClass)
  {
    String objectHash = getObjectHash(object, objectClass);
    if ((null == objectHash) || (_visited.containsKey(objectHash)))
      return 0;

    _visited.put(objectHash, Boolean.TRUE);

    long sz = 0;
    Class<?> clazz = objectClass;
    // Walks up to and including Object so inherited fields are counted; the loop ends when
    // getSuperclass returns null.
    while (clazz != null) {
      List<Field> fields = JavaMemory.getDeclaredFields(clazz);
      if ((null != fields) && !fields.isEmpty()) {
        for (int i = 0; i < fields.size(); i++) {
          Field field = (Field) fields.get(i);
          Class<?> type = field.getType();
          // A primitive field adds its width. A reference field adds only what it points to, and a
          // null reference adds 0.
          if (type.isPrimitive()) {
            sz += sizeofPrimitive(type);
          } else if (type.isArray()) {
            sz += sizeofArray(JavaMemory.getFieldValue(object, field), type);
          } else {
            Object value = JavaMemory.getFieldValue(object, field);
            // A field declared as Object or an interface can hold an array, so the runtime class
            // decides which method sizes it.
            if ((null != value) && value.getClass().isArray()) {
              sz += sizeofArray(value, value.getClass());
            } else {
              sz += sizeofObject(value, (null != value) ? value.getClass() : type);
            }
          }
        }
      }
      clazz = clazz.getSuperclass();
    }

    return sz;
  }

  /**
   * The key is the class name plus the identity hash, e.g. "java.lang.String@12345". Any failure
   * building it is treated like null, and the object adds 0.
   */
  private static String getObjectHash(Object object, final Class<?> objectClass)
  {
    try {
      // The class name is part of the mapped key; a null object yields no key.
      if (null == object)
        return null;
      return objectClass.getName() + "@" + System.identityHashCode(object);
    } catch (Exception e) {

    }
    return null;
  }

}
