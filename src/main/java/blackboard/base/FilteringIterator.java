package blackboard.base;

import blackboard.data.AvailabilityFilter;

import java.util.Iterator;

/**
 * FilteringIterator is an Iterator that will only return objects that pass all the ListFilters added to it.
 * 
 * 
 */
public class FilteringIterator<E> implements Iterator<E>
{
	private Iterator<E> _iterator;
	private ListFilter _filter;

	/**
	 * Holds the prefetched element to return next. Null marks the end, so a null element from the
	 * base iterator also ends iteration.
	 */
	private E _next;

	/**
	 * Constructs an iterator with the base iterator without any filtering.
	 * 
	 * @param iterator
	 */
	public FilteringIterator(Iterator<E> iterator)
	{
		this(iterator, null);
	}

	/**
	 * Constructs an iterator with the passed filter applied.
	 * 
	 * @param iterator
	 * @param filter
	 */
	public FilteringIterator(Iterator<E> iterator, ListFilter filter)
	{
		_iterator = iterator;
		_filter = filter;

		// Prefetching here makes hasNext correct before the first call to next.
		fillNext();
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		return _next != null;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public E next()
	{
		// Past the end, this returns null instead of throwing.
		E returnObject = _next;

		fillNext();

		return returnObject;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds the passed filter to this {@link FilteringIterator}'s list of controlling {@link ListFilter}.
	 * <p>
	 * Note that a {@link ListFilter} passes an object only when it passes all of this {@link FilteringIterator}'s filters. Therefore, if an object does not
	 * pass an additional filter added by this method, it will not be returned.
	 * 
	 * @param filter
	 *          controlling {@link ListFilter} to be applied to this {@link FilteringIterator}.
	 */
	public void addFilter(ListFilter filter)
	{
		// if there are no filters, then filter becomes this filter
		if (null == _filter)
			_filter = filter;
		// else, add this filter to the existing filter
		else
			_filter.addFilter(filter);

		// if the current element does not pass the new filter it must be filled.
		if (null != _next && !_filter.passesFilters(_next))
			fillNext();
	}

	/**
	 * Method to have the {@link FilteringIterator} continually retrieve the next object from the base iterator until one is found which passes the filters.
	 */
	private void fillNext()
	{
		// Clearing first means an exhausted base iterator leaves null, which hasNext reads as the
		// end.
		_next = null;

		// if there are no filters and the underlying iterator has objects,
		// return the next object.
		if (null == _filter && _iterator.hasNext())
			_next = _iterator.next();
		// else we have filters so iterate until you find a passing object.
		else
		{
			while (_iterator.hasNext())
			{
				E object = _iterator.next();
				if (_filter.passesFilters(object))
				{
					_next = object;
					return;
				}
			}
		}
	}

	/**
	 * Filters out all IBbObjects that do not have the desired Availability.
	 * 
	 * @param targetAvailability
	 */
	public void filterByAvailability(boolean targetAvailability)
	{
		addFilter(new AvailabilityFilter(targetAvailability));
	}

	/**
	 * Retained for backwards compatability.
	 * 
	 * @return next
	 * @deprecated
	 */
	@Deprecated
	public Object nextObject()
	{
		return next();
	}
}
