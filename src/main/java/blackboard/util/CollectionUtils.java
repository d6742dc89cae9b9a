package blackboard.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods to help work with collections
 *
 */
public class CollectionUtils
{
  /**
   * Indexes the supplied array of objects on the key method value. This is
   * useful for models in order to create another look up by a record that
   * another model uses.
   *
   * @param	array						Array of items
   * @param	keyMethod				Method to get key
   * @return										HashMap Key is the return value of method(), value is the object
   * @throws NoSuchMethodException	if method was not found on class
   * @throws InvocationTargetException if accessor throws exception
   * @throws IllegalAccessException	if accessor cannot be called
   */
  public static Map<Object, Object> index(Object[] array, String keyMethod) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException
  {
		// Delegates with a new HashMap as the target.
		return index( array, keyMethod, new HashMap<Object,Object>());
	}

  /**
   * Indexes the supplied array of objects on the key method value. This is
   * useful for models in order to create another look up by a record that
   * another model uses.
   *
   * @param	array						Array of items
   * @param	keyMethod				Method to get key
   * @param map an existing map to index the elements on
   * @return										HashMap Key is the return value of method(), value is the object
   * @throws NoSuchMethodException	if method was not found on class
   * @throws InvocationTargetException if accessor throws exception
   * @throws IllegalAccessException	if accessor cannot be called
   */
  public static Map<Object, Object> index(Object[] array, String keyMethod, Map<Object, Object>map)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
		// Convert the Object array into a collection...
    Collection<Object> collection = Arrays.asList(array);

		// And delegate...
		return index(collection,keyMethod,map);
	}

  /**
   * Indexes the supplied collection of objects on the key method value. This is
   * useful for models in order to create another look up by a record that
   * another model uses.
   *
   * @param	collection				Collection of items
   * @param	keyMethod				Method to get key
   * @return										HashMap Key is the return value of method(), value is the object
   * @throws NoSuchMethodException	if method was not found on class
   * @throws InvocationTargetException if accessor throws exception
   * @throws IllegalAccessException	if accessor cannot be called
   */
  public static Map<Object, Object> index(Collection<Object> collection, String keyMethod)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
		return index( collection, keyMethod, new HashMap<Object,Object>());
	}

  /**
   * Indexes the supplied collection of objects on the key method value. This is
   * useful for models in order to create another look up by a record that
   * another model uses.
   *
   * @param	collection				Collection of items
   * @param	keyMethod				Method to get key
   * @param	map	an optional map to initialize the index from
   * @return										HashMap Key is the return value of method(), value is the object
   * @throws NoSuchMethodException	if method was not found on class
   * @throws InvocationTargetException if accessor throws exception
   * @throws IllegalAccessException	if accessor cannot be called
   */
  public static Map<Object, Object> index(Collection<Object> collection, String keyMethod, Map<Object, Object> map)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
	  // A null map is allowed and replaced by a new HashMap; otherwise the caller's map is filled
	  // and returned.
	  if( null == map )
	  	map = new HashMap<Object, Object>();

    // A null element throws NullPointerException. When keys repeat, the later element replaces the
    // earlier, so each key maps to the last object that produced it.
    for (Object o : collection)
	  {
      Class<?> c = o.getClass();
      // Looked up on each element's runtime class, so mixed types work if each has a public
      // no-argument method of that name.
      Method m = c.getMethod(keyMethod, (Class[]) null);

      map.put(m.invoke(o, (Object[]) null), o);
    }
		return map;
	}

  /**
   * Return <code>true</code> if the specified collection is <code>null</code> or empty.
   *
   * @param collection the collection to check
   */
  public static boolean isEmpty(Collection<?> collection)
  {
    return (collection == null || collection.isEmpty());
  }

  /**
   * Return <code>true</code> if the specified collection is neither <code>null</code> nor empty.
   *
   * @param collection the collection to check
   */
  public static boolean notEmpty(Collection<?> collection)
  {
    return !isEmpty(collection);
  }

  /**
   * Convert the array into a list.
   *
   * @param list the items
   * @return a fixed-size list backed by the array
   */
  public static <T> List<T> toList(T... list)
  {
    return Arrays.asList(list);
  }


  /**
   * Split a single list of items into a list of smaller sub lists which can be processed individually by callers.
   * e.g splitListIntoGroups([0,1,2,3,4,5], 4) returns [[0,1,2,3], [4,5]]
   *
   * @param <T> item type
   * @param itemsToSplit list to split; null gives null
   * @param maxListSize maximum size of each sub list, must be positive
   * @return list of sub list views
   */
  public static <T> List<List<T>> splitListIntoGroups(List<T> itemsToSplit, int maxListSize)
  {
    // A null list returns null before maxListSize is checked.
    List<List<T>> result = null;
    if (null != itemsToSplit)
    {
      if (maxListSize <= 0)
      {
        throw new IllegalArgumentException("Bad maxListSize: " + maxListSize);
      }
      // An empty list gives an empty result rather than null.
      result = new ArrayList<>();

      final int listSize = itemsToSplit.size();
      int startIndex = 0;
      int endIndex = 0;
      while (startIndex < listSize)
      {
        // Find the next chunk of records
        endIndex += maxListSize;

        // The last chunk may be shorter
        if (endIndex >= listSize)
        {
          // With 6 items and size 4, the first pass takes [0,4); the second computes 8, clipped to
          // 6, taking [4,6).
          endIndex = listSize;
        }
        // Sub lists are views of itemsToSplit: its later changes show through, and structural
        // changes make the views unusable.
        final List<T> subList = itemsToSplit.subList(startIndex, endIndex);
        result.add(subList);
        startIndex = endIndex;
      }
    }
    return result;
  }
}
