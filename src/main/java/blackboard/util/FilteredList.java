/*
 * Holds a list and a filter; each apply call builds a new list of the items that pass, in their
 * original order.
 */
package blackboard.util;

import blackboard.base.ListFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns an ordered list that satisifies a filter
 *
 */
public class FilteredList<E>
{

	public FilteredList(List<E> data, ListFilter filter)
	{
		// The list is stored by reference, so later changes to it show up in apply.
		_data = data;
		_filter = filter;
	}

	public List<E> apply()
	{
		List<E> result = new ArrayList<E>();
		for(E item : _data)
		{
			if(_filter.passesFilters(item))
			{
				result.add(item);				
			}			
		}
		return result;
	}

	List<E> _data;
	ListFilter _filter;
}
