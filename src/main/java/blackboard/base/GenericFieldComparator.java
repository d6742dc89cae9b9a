package blackboard.base;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class is a utility to allow generic comparisons between two POJOs.  It can accept vaguely any
 * object.  Feed it an accessor method that returns a field to sort over and the method's box class, then feed
 * Collections to sort using it.
 *
 */
public class GenericFieldComparator<T> extends BaseComparator<T>
{

  private static final long serialVersionUID = -1201825953574300630L;

  private Class<?> _targetClass; 
  private String _fieldAccessorMethod;
  private List<Method> _methodList;

	/**
	 * This Object[] is passed to every accessor call in order to
	 * save passing a new Object[] to invoke every time.
	 */
  private static final Object[] NULL_ARGS = new Object[0];
  private Locale _locale;

	/**
	 * Constructor.
	 * The comparator sorts Objects into an order specified by the accessor 
	 * method.
	 * @param fieldAccessorMethod A field accessor method.  
	 * @param targetClass find the accessor form by the target class
	 * @throws IllegalArgumentException If the field accessor 
	 * method doesn't exist in Class targetClass
	 * @throws SecurityException
	 */
  public GenericFieldComparator(String fieldAccessorMethod, Class<?> targetClass) throws IllegalArgumentException, SecurityException
  {
    this(true, fieldAccessorMethod, targetClass);
  }

	/**
	 * Constructor.
	 * The comparator sorts Objects into an order specified by the accessor 
	 * method.
	 * @param ascending The order in which to sort the objects by
	 * the field accessor. Ascending is true, descending is false.
	 * @param fieldAccessorMethod A field accessor method.  
	 * @param targetClass find the accessor form by the target class
	 * @throws IllegalArgumentException If the field accessor 
	 * method doesn't exist in Class targetClass
	 * @throws SecurityException
	 */
  public GenericFieldComparator(boolean ascending, String fieldAccessorMethod, Class<?> targetClass) throws IllegalArgumentException, SecurityException
  {
    super(ascending);
    // The locale is read once here; every later string comparison by this instance uses it.
    this._locale = LocaleManagerFactory.getInstance().getLocale().getLocaleObject();
    this._fieldAccessorMethod = fieldAccessorMethod;
    this._targetClass = targetClass;
    _methodList = new LinkedList<Method>();

    // Each dot-separated name is one no-argument accessor, applied in turn, so "getUser.getName"
    // calls getUser() on the element and then getName() on its result.
    String[] fieldAccessorMethodArray = _fieldAccessorMethod.split("\\."); //Primal strategy for getting the methods required for comparing with this comparator
    Class<?> currentClass = targetClass;
    try
    {
      for (String strMethod : fieldAccessorMethodArray)
      {
        Method currentMethod = findAccessorMethod(strMethod, currentClass);
        _methodList.add(currentMethod);
        // The next accessor is looked up on the declared return type of the previous one, not on
        // the runtime class of the value it returns.
        currentClass = currentMethod.getReturnType();
      }
    }
    catch (NoSuchMethodException e)
    {
      // A missing accessor anywhere in the chain is reported with the whole dotted path as the
      // message.
      throw new IllegalArgumentException(_fieldAccessorMethod);
    }
  }

  @Override
  protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException
  {
    // Both elements must be instances of the target class; otherwise the comparison fails with
    // that class name as the message.
    if (!_targetClass.isInstance(o1) || !_targetClass.isInstance(o2))
    {
      throw new ClassCastException(_targetClass.getName());
    }
    try
    {
      Object targetObj1 = o1;
      Object targetObj2 = o2;
      Object field1 = null;
      Object field2 = null;
      // After the loop, field1 and field2 hold the values returned by the last accessor in the
      // chain, or null when an earlier accessor returned null.
      for (Method targetMethod : _methodList)
      {
        field1 = targetObj1 == null ? null : targetMethod.invoke(targetObj1, NULL_ARGS);
        field2 = targetObj2 == null ? null : targetMethod.invoke(targetObj2, NULL_ARGS);
        targetObj1 = field1;
        targetObj2 = field2;
      }
      return compareFields(field1, field2);
    }
    catch (IllegalAccessException e)
    {
      // An accessor that cannot be called is reported as ClassCastException, and an exception
      // thrown inside the accessor is reported as IllegalArgumentException.
      throw new ClassCastException(e.getMessage());
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Null sorts before any non-null value. Two strings compare case-insensitively in the stored
   * locale. Other pairs go to Comparable, Boolean or Calendar in that order. Any other pair throws
   * IllegalArgumentException naming the accessor path.
   */
  protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
  {
		// check for nulls
		if(field1 == null && field2 == null) {
			return 0;
		} else if(field1 == null && field2 != null) {
			return -1;
		} else if(field1 != null && field2 == null) {
			return 1;
		}
		
    if(field1 instanceof String && field2 instanceof String)
      return LocalizationUtil.compareStringsIgnoreCase((String) field1, (String) field2, _locale);
    
    if(field1 instanceof Comparable && field2 instanceof Comparable)
    {
      @SuppressWarnings("unchecked")
      Comparable<Object> comparableField1 = (Comparable<Object>) field1;

      // compareTo may throw ClassCastException when the two values are Comparable but of unrelated
      // types.
      return comparableField1.compareTo(field2);
    }
    
    // whoa, field of unknown type!
    if(field1 instanceof Boolean && field2 instanceof Boolean) {
      boolean b1 = (Boolean) field1;
      boolean b2 = (Boolean) field2;
      
      // should hit this case the majority of the time, unless the user actually wants false to always sort before true
      if(b1 == b2)
        return 0;
      else if(!b1 && b2)
        return -1;
      else
        return 1;
    } else if (field1 instanceof Calendar && field2 instanceof Calendar ){
    	
    	Date d1 = ((Calendar)field1).getTime();
    	Date d2 = ((Calendar)field2).getTime();
    	
    	return d1.compareTo(d2);
    } 
    throw new IllegalArgumentException(_fieldAccessorMethod);
  }

	/**
	 * Attempts to locate the accessor method through reflection.
	 * @param fieldAccessorMethod The field accessor method
	 * @return The accessor's reflection Method object
	 * @throws NoSuchMethod exception If accessor not found
	 */
  private static Method findAccessorMethod(String fieldAccessorMethod, Class<?> targetClass)
          throws NoSuchMethodException, SecurityException
  {
    Class<?>[] parameterTypes = new Class<?>[0];
    // getMethod finds public methods only, inherited ones included, and here only the overload
    // with no parameters.
    Method result = targetClass.getMethod(fieldAccessorMethod, parameterTypes);
    return result;
  }
}
