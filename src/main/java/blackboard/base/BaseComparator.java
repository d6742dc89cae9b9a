package blackboard.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * BaseComparator is the abstract base class for producing objects which will sort their elements in a defined way. In its base form, BaseComparator will
 * sort its elements either in an ascending or a descending order, as defined by the parameter in the constructor. Through the implementation of a subclass,
 * this class can behave like any other sorting {@link Comparator}.
 * <p>
 * BaseComparator provides more advanced functionality in that the sort order can be reversed by simply invoking {@link #setAscending(boolean)}, and
 * supports the ability to sort based on secondary {@link Comparator}s.
 * <p>
 * As secondary {@link Comparator}s can be added/appended to this {@link Comparator}, warning that the sort order will be the changed by any additional
 * children/appended {@link Comparator}s.
 * 
 */

public abstract class BaseComparator<T> implements Comparator<T>, Serializable
{
	private static final long serialVersionUID = 2606669158705564412L;

	/**
	 * Property defining the ascending order of this comparator.
	 */
	public static final boolean ASCENDING = true;

	/**
	 * Property defining the descending order of this comparator.
	 */
	public static final boolean DESCENDING = false;

	private boolean _ascending;
	/**
	 * This is the head of a singly linked chain of tie-breakers. Appending walks to the tail, so
	 * comparators run in the order they were appended.
	 */
	private BaseComparator<T> _nextComparator;

	/**
	 * Constructs a {@link BaseComparator} with the desired sort order.
	 * 
	 * @param ascending
	 *          ascending/descending order of this {@link BaseComparator}
	 */
	protected BaseComparator(boolean ascending)
	{
		_ascending = ascending;
	}

	/**
	 * Returns whether this {@link BaseComparator} sorts in an ascending or descending order.
	 * 
	 * @return ascending order of this object
	 */
	public final boolean isAscending()
	{
		return _ascending;
	}

	/**
	 * Sets the ascending or descending order this {@link BaseComparator} will return.
	 * 
	 * @param ascending
	 *          ascending/descending sort order
	 */
	public final void setAscending(boolean ascending)
	{
		_ascending = ascending;
	}

	/**
	 * Appends the passed {@link Comparator} to as an additional {@link Comparator} which controls the <code>compare</code> method of this {@link
	 * BaseComparator}. This {@link Comparator} will only be invoked on list elements for which the preceding <code>compare</code> methods did not
	 * produce order.
	 * <p>
	 * Note that this is a transitive nature and that as each consecutive {@link Comparator} is appended, that the list elements will be ordered first upon the
	 * original/base {@link Comparator}, then first controlling children/appended {@link Comparator}, up until the last appended {@link Comparator}.
	 * 
	 * @param comparator
	 *          controlling {@link Comparator} to be appended.
	 */
	public final void appendSecondaryComparator(Comparator<T> comparator)
	{
		// If no secondary comparator, then set to the passed argument
		if (_nextComparator == null)
			_nextComparator = convertToBaseComparator(comparator);
		// Else pass the appended comparator onto the secondary comparator
		else
			_nextComparator.appendSecondaryComparator(comparator);
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	final public int compare(T o1, T o2) throws ClassCastException, IllegalArgumentException
	{
		int returnVal = doCompare(o1, o2);
		// if the compare does not produce order, defer to the secondary comparator; without one the elements are ordered equally
		if (returnVal == 0 && _nextComparator != null)
			return _nextComparator.compare(o1, o2);
		if (returnVal == 0)
			return 0;
		// Only this comparator's own result is flipped for descending order. A tie-breaker's
		// result is returned as is, because each link in the chain applies its own ascending flag.
		return (_ascending) ? returnVal : returnVal * -1;
	}

	/**
	 * Comparator method which must be implemented by a subclass of this {@link BaseComparator} in order to define the order of list elements.
	 * 
	 * @param o1
	 * @param o2
	 * @return 0 if equal, negative than o1 < o2, positive if o1 > o2
	 */
	abstract protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException;

	/**
	 * Helper method which can be used to convert any legacy {@link Comparator} to a {@link BaseComparator}.
	 * 
	 * @param comparator
	 * @return new {@link BaseComparator}
	 */
	public static BaseComparator convertToBaseComparator(final Comparator comparator)
	{
		// An existing BaseComparator is used as is, not wrapped. Later appends through this chain
		// therefore also change the chain of the instance that was passed in.
		if (comparator instanceof BaseComparator)
			return (BaseComparator)comparator;

		// The wrapper is always ascending, so the plain comparator's order is kept unchanged.
		// Serializing the chain also serializes the wrapped comparator, which must then be
		// Serializable.
		return new BaseComparator<Object>(true)
		{
			@Override
			protected int doCompare(Object o1, Object o2) throws ClassCastException, IllegalArgumentException
			{
				return comparator.compare(o1, o2);
			}
		};
	}
}
