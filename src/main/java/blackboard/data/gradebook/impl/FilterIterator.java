/*
 * Wraps an iterator and yields only the elements the ListFilter passes. It always holds the next
 * passing element one step ahead in _next and _hasNext.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that pass a list filter.
 */
public class FilterIterator<T> implements Iterator<T>
{
  private final Iterator<T> _iterator;
  private final ListFilter _filter;
  private T _next;
  private boolean _hasNext;

  public FilterIterator(Iterator<T> iterator, ListFilter filter)
  {
    _iterator = iterator;
    _filter = filter;
    // Prefetches so hasNext is correct before the first next call. An empty or all-rejected source
    // leaves _hasNext false.
    advance();
  }

  private void advance()
  {
    _hasNext = false;
    while (_iterator.hasNext())
    {
      T candidate = _iterator.next();
      if (_filter.passesFilters(candidate))
      {
        _next = candidate;
        _hasNext = true;
        return;
      }
    }
    // Drops the last reference once the source is exhausted.
    _next = null;
  }

  public boolean hasNext()
  {
    return _hasNext;
  }

  public T next()
  {
    if (!_hasNext)
    {
      throw new NoSuchElementException();
    }
    T result = _next;
    // Fetches the following passing element before returning, so the source runs one element ahead
    // of the caller.
    advance();
    return result;
  }

  public void remove()
  {
    // Removal is refused because the source has already moved past the returned element.
    throw new UnsupportedOperationException();
  }
}
