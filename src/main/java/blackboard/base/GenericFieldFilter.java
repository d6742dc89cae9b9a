package blackboard.base;

import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * The FieldAccessorFilter returns TRUE if a POJO has a desired
 * property.
 * 
 */
public class GenericFieldFilter extends ListFilter
{

	/**
	 * The Class for the POJO filtered by this
	 */
	protected Class<?> _targetClass;
	
	/**
	 * The Object that is used as the base for the comparision.
	 */
	protected Object _targetForComparison;

	/**
	 * The field accessor method name
	 */
	protected String _fieldAccessorMethod;
	
	/**
	 * The Method object representing the field accessor for
	 * the POJO
	 */
	protected Method _targetMethod;

	/**
	 * The field comparision to perform on the specified field
	 */
	protected Comparison _comparison;

	/**
	 * This Object[] is passed to every accessor call in order to
	 * save passing a new Object[] to invoke every time.
	 */
	protected static final Object[] NULL_ARGS = new Object[0];

	/**
	 * Constructor.
	 * The comparator sorts Objects into an order specified by the accessor 
	 * method.
	 * @param fieldAccessorMethod A field accessor method.  
	 * @param targetClass The Class of the POJO that is filtered. Used
	 * in reflection to retrieve the field accessor.
	 * @param targetForComparison The object to use to compare to specified field
	 * @param comparison The type of comparision to make on the specified field
	 * of the POJO
	 * @throws IllegalArgumentException If the field accessor 
	 * method doesn't exist in Class targetClass
	 * @throws SecurityException
	 */
	public GenericFieldFilter(String fieldAccessorMethod, Class<?> targetClass, Object targetForComparison, Comparison comparison)
			throws IllegalArgumentException, SecurityException
	{
		_fieldAccessorMethod = fieldAccessorMethod;
		_targetClass = targetClass;
		_targetForComparison = targetForComparison;
		_comparison = comparison;

		try
		{
			// The name goes straight to getMethod, so only a single accessor is supported here,
			// with no dotted chain.
			_targetMethod = findAccessorMethod(_fieldAccessorMethod, targetClass);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException(fieldAccessorMethod);
		}
	}

	@Override
	protected boolean passesFilter(Object listElement)
	{
		// A ClassCastException from compareFields, such as from compareTo on mismatched types,
		// makes the element fail the filter rather than propagate.
		int compareVal;

		// This check sits outside the try, so an element of the wrong class propagates
		// ClassCastException instead of failing the filter.
		if (!_targetClass.isInstance(listElement))
		{
			throw new ClassCastException(listElement.getClass().getName());
		}
		try
		{
			Object field1 = _targetMethod.invoke(listElement, NULL_ARGS);
			// The element's value is the left operand. With LESS_THAN, for example, an element
			// passes when its value is below _targetForComparison.
			compareVal = compareFields(field1, _targetForComparison);
		}
		catch (ClassCastException e)
		{
			// means the comparison fields are not compareable
			return false;
		}
		catch (IllegalAccessException e)
		{
			// A failure to call the accessor, or an exception thrown inside it, becomes an
			// IllegalArgumentException with no message.
			throw new IllegalArgumentException();
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException();
		}

		// return true if the comparison is as we expect
		if (_comparison == Comparison.EQUALS) return (compareVal == 0);
		if (_comparison == Comparison.NOT_EQUALS) return (compareVal != 0);
		if (_comparison == Comparison.LESS_THAN) return (compareVal < 0);
		if (_comparison == Comparison.GREATER_THAN) return (compareVal > 0);
		if (_comparison == Comparison.LESS_THAN_EQUALS) return (compareVal <= 0);
		if (_comparison == Comparison.GREATER_THAN_EQUALS) return (compareVal >= 0);
		
		// better have one of the supported comparison methods by this point
		throw new IllegalArgumentException(_comparison.toString());
	}

	/**
	 * Compare the two field object
	 * 
	 * @param field1
	 * @param field2
	 * @return -1 if field1 < field2, 0 is field1 == field1, 1 if field1 > field2
	 */
	protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
	{
		// a null value sorts before any non-null value
		if (field1 == null || field2 == null)
		{
			if (field1 == field2) return 0;
			return (field1 == null) ? -1 : 1;
		}

		// both are string, return a string comparison
		if (field1 instanceof String && field2 instanceof String)
		{
			// The case-sensitive flag is off here, unlike in GenericPropertyComparator.
			return LocalizationUtil.compareStrings((String)field1, (String)field2, false);
		}

		// generic checks
		if (field1 instanceof Comparable && field2 instanceof Comparable)
		{
			@SuppressWarnings("unchecked")
			Comparable<Object> comparableField1 = (Comparable<Object>)field1;

			return comparableField1.compareTo(field2);
		}

		// whoa, field of unknown type!
		if (field1 instanceof Boolean && field2 instanceof Boolean)
		{
			boolean b1 = (Boolean)field1;
			boolean b2 = (Boolean)field2;

			// should hit this case the majority of the time, unless the user actually wants false to always sort before true
			if (b1 == b2)
				return 0;
			else if (!b1 && b2)
				return -1;
			else
				return 1;
		}
		else if (field1 instanceof Calendar && field2 instanceof Calendar)
		{

			Date d1 = ((Calendar)field1).getTime();
			Date d2 = ((Calendar)field2).getTime();

			return d1.compareTo(d2);
		}
		// A field of a type that matches no branch ends here, and passesFilter does not
		// catch this exception.
		throw new IllegalArgumentException(_fieldAccessorMethod);

	}

	/**
	 * Attempts to locate the accessor method through reflection.
	 * @param fieldAccessorMethod The field accessor method
	 * @param targetClass The class to inspect for the accessor method
	 * @return The accessor's reflection Method object
	 * @throws NoSuchMethod exception If accessor not found
	 */
	private static Method findAccessorMethod(String fieldAccessorMethod, Class<?> targetClass) throws NoSuchMethodException, SecurityException
	{
		Class<?>[] parameterTypes = new Class<?>[0];
		Method result = targetClass.getMethod(fieldAccessorMethod, parameterTypes);

		return result;
	}

}
