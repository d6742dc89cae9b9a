package blackboard.base;

import blackboard.data.IBbObject;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of a BaseComparator that compares IBbObjects based on a field name passed in a string.
 * <p>
 * 
 * If the attribute is a String, LocalizationUtil.compareStrings will be used.
 * <p>
 * If the attribute is a Boolean object, the list will be sorted into true values and false values in the order determined by ascending value.
 * <p>
 * If the attribute is a specific Comparable object type, the comparable's compareTo method will be utilized.
 * 
 */
public class GenericAttributeComparator<T> extends BaseComparator<T>
{
	private static final long serialVersionUID = -4489090032878755542L;

	// The class of list objects this comparator expects.
	private Class<?> _targetClass = null;

	// Name of the field within the listElement used for comparison.
	private String _fieldDef;

	/**
	 * Constructs an ascending comparator based on the given parameters.
	 * 
	 * @param fieldDef
	 *          Name of the field used for comparison
	 * @param targetClass
	 *          The class type of the list objects passed to this filter.
	 * @exception IllegalArgumentException
	 *              if the field definition is not valid for the target comparison
	 */
	public GenericAttributeComparator(String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
	{
		this(true, fieldDef, targetClass);
	}

	/**
	 * Constructs a comparator based on a desired sort order and the given parameters.
	 * 
	 * @param ascending
	 *          sort order (ascending/descending)
	 * @param fieldDef
	 *          Name of the field used for comparison
	 * @param targetClass
	 *          The class type of the list objects passed to this filter.
	 * @exception IllegalArgumentException
	 *              if the field definition is not valid for the target comparison
	 */
	public GenericAttributeComparator(boolean ascending, String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
	{
		super(ascending);

		_fieldDef = fieldDef;
		_targetClass = targetClass;
	}

	/**
	 * 
	 * @param o1
	 * @param o2
	 * @return 0 if equal, negative if o1 < o2, positive of o1 > o2
	 */
	protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException
	{
		// Verify that this objects listElement is of the appropriate type.
		if (!_targetClass.isInstance(o1) || !_targetClass.isInstance(o2) || !(IBbObject.class.isInstance(o1)))
		{
			// The message names the expected class rather than the class of the object received.
			throw new ClassCastException(_targetClass.getName());
		}

		// Get the field we are going to compare
		Object field1 = ((IBbObject)o1).getBbAttributes().getBbAttribute(_fieldDef).getValue();
		Object field2 = ((IBbObject)o2).getBbAttributes().getBbAttribute(_fieldDef).getValue();

		// Compare the field with the passed comparison object.
		return compareFields(field1, field2);
	}

	/**
	 * Method to compare the fields of two capable Objects. Throws an IllegalArgumentException if field defs refer to non-comparable objects.
	 * 
	 * @param field1
	 *          The base field for comparison
	 * @param field2
	 *          The object to test if it is included in this list filter.
	 * @return 0 if field1 = field2, negative if field1 < fiend 2, positive if field 1 > field2
	 * @exception IllegalArgumentException
	 *              if the field definition is not valid for the target comparison
	 */
	protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
	{
		// A null value sorts before any non-null one. Nulls therefore come first in ascending
		// order and last in descending order, where compare negates the result.
		if (field1 == null && field2 == null)
		{
			return 0;
		}
		if (field1 == null && field2 != null)
		{
			return -1;
		}
		if (field1 != null && field2 == null)
		{
			return 1;
		}

		// Check for strings
		if (field1 instanceof String && field2 instanceof String)
		{
			// Strings go to the localized comparison before the general Comparable branch, so they
			// are not ordered by String.compareTo.
			return LocalizationUtil.compareStrings((String)field1, (String)field2, true);
		}

		// Check for comparables
		if ((field1 instanceof Comparable) && (field2 instanceof Comparable))
		{
			@SuppressWarnings("unchecked")
			Comparable<Object> comparableField1 = (Comparable<Object>)field1;
			// The cast is unchecked. Comparables of different types, such as an Integer against a
			// String, fail with ClassCastException from compareTo.
			return comparableField1.compareTo(field2);
		}

		// check for booleans
		if ((field1 instanceof Boolean) && (field2 instanceof Boolean))
		{
			boolean b1 = ((Boolean)field1).booleanValue();
			boolean b2 = ((Boolean)field2).booleanValue();
			if (b1 == b2)
			{
				return 0;
			}
			else if (!b1 && b2)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}

		// check for dates (note, null checks already vetted above)
		if ((field1 instanceof Calendar) && (field2 instanceof Calendar))
		{
			Date d1 = ((Calendar)field1).getTime();
			Date d2 = ((Calendar)field2).getTime();
			// Calendars are ordered by the instant they stand for.
			return d1.compareTo(d2);
		}

		// Throw the exception
		throw new IllegalArgumentException(_fieldDef);
	}
}
