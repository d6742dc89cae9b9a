/*
 * Orders objects of one class by a single bean property, read through Commons BeanUtils
 * PropertyUtils each time two objects are compared. doCompare checks both objects against the
 * target class, reads the property from each, and passes the two values to compareFields.
 * compareFields puts nulls first, then compares strings case-sensitively, then Comparable values,
 * then booleans with false first, then Calendars by their instant.
 */
package blackboard.base;

import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

public class GenericPropertyComparator<T> extends BaseComparator<T>
{

	private static final long serialVersionUID = 2374630970594430649L;

	private Class<?> _targetClass;
	private String _fieldDef;

	public GenericPropertyComparator(String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
	{
		this(true, fieldDef, targetClass);
	}

	/**
	 * No property lookup happens here, so an unknown property name only fails when the first pair
	 * is compared.
	 */
	public GenericPropertyComparator(boolean ascending, String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
	{
		super(ascending);
		this._fieldDef = fieldDef;
		this._targetClass = targetClass;
	}

	@Override
	protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException
	{
		if (!_targetClass.isInstance(o1) || !_targetClass.isInstance(o2))
		{
			throw new ClassCastException(_targetClass.getName());
		}
		try
		{
			Object field1 = PropertyUtils.getProperty(o1, _fieldDef);
			Object field2 = PropertyUtils.getProperty(o2, _fieldDef);
			return compareFields(field1, field2);
		}
		catch (Exception err)
		{
			// Every failure inside the try reaches the caller wrapped in a RuntimeException,
			// including the IllegalArgumentException that compareFields throws for an unsupported
			// type.
			throw new RuntimeException(err);
		}
	}

	/**
	 * A null value sorts before any non-null one, e.g. (null, "x") gives -1 and (null, null) gives
	 * 0.
	 */
	protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
	{
		// check for nulls
		if (field1 == null && field2 == null)
		{
			return 0;
		}
		else if (field1 == null && field2 != null)
		{
			return -1;
		}
		else if (field1 != null && field2 == null)
		{
			return 1;
		}

		if (field1 instanceof String && field2 instanceof String)
		{
			boolean caseSensitive = true;
			return LocalizationUtil.compareStrings((String)field1, (String)field2, caseSensitive);
		}

		if (field1 instanceof Comparable && field2 instanceof Comparable)
		{
			@SuppressWarnings("unchecked")
			Comparable<Object> comparableField1 = (Comparable<Object>)field1;

			return comparableField1.compareTo(field2);
		}

		// we have a fields of unknown type!
		if (field1 instanceof Boolean && field2 instanceof Boolean)
		{
			boolean b1 = (Boolean)field1;
			boolean b2 = (Boolean)field2;

			// should hit this case the majority of the time, unless the user
			// actually wants false to always sort before true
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
		else
		{
			throw new IllegalArgumentException(_fieldDef);
		}

	}
}
