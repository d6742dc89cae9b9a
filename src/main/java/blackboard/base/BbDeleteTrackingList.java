package blackboard.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * A list which maintains a list of elements which have been removed since construction. This implementation maintains a separate list of removed elements
 * with identical functionality to BbList, so that behavior which has occurred between operations will not wash out the value of the tracked removed
 * elements, including iterator interactions.
 * <p>
 * In other words, the state of this list will be one thing at a point in time, but the tracked list of deleted elements will be separate.
 * 
 * @deprecated Extend SharableArrayList directly.
 */
@Deprecated
public class BbDeleteTrackingList extends BbList
{
	private static final long serialVersionUID = -6283740342880688981L;
	/**
	 * This is a hash set, so removing equal elements twice records them once, and the order of
	 * removal is not kept.
	 */
	private HashSet<Object> _deletedElements = null;
	
	/**
	 * Constructor
	 */
	public BbDeleteTrackingList()
	{
		this(null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param typeClass point in the class hierarchy that all elements in this list will be instances of
	 */
	public BbDeleteTrackingList(Class typeClass)
	{
		super(typeClass);
		_deletedElements = new HashSet<Object>();
	}
	
	/* (non-Javadoc)
	 * @see blackboard.base.BbList#add(int, java.lang.Object)
	 */
	public void add(int index, Object element)
	{
		// must remove this element from the deleted collection in the case removal was
		// followed by re-add
		if (_deletedElements.contains(element))
		{
			_deletedElements.remove(element);
		}
		super.add(index, element);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#add(java.lang.Object)
	 */
	public boolean add(Object o)
	{
		// must remove this element from the deleted collection in the case removal was
		// followed by re-add
		if (_deletedElements.contains(o))
		{
			_deletedElements.remove(o);
		}
		return super.add(o);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection c)
	{
		// must remove these elements from the deleted collection in the case removal was
		// followed by re-add
		_deletedElements.removeAll(c);
		return super.addAll(c);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection c)
	{
		// must remove these elements from the deleted collection in the case removal was
		// followed by re-add
		_deletedElements.removeAll(c);
		return super.addAll(index, c);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#clear()
	 */
	public void clear()
	{
		// The elements are recorded before clearing, because afterwards there would be nothing
		// left to copy.
		_deletedElements.addAll(this);
		super.clear();
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#remove(int)
	 */
	public Object remove(int index)
	{
		Object removed = super.remove(index);
		_deletedElements.add(removed);
		return removed;
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#remove(java.lang.Object)
	 */
	public boolean remove(Object o)
	{
		boolean removed = super.remove(o);
		if (removed)
		{
			_deletedElements.add(o);
		}
		return removed;
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection c)
	{
		// Working on a clone leaves this list untouched until super.removeAll runs. Keeping only
		// the elements in c leaves exactly those that removeAll is about to drop.
		Collection d = new ArrayList<Object>(this);
		d.retainAll(c);
		_deletedElements.addAll(d);
		return super.removeAll(c);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection c)
	{
		// The clone minus c is the set of elements that super.retainAll is about to drop.
		Collection d = new ArrayList<Object>(this);
		d.removeAll(c);
		_deletedElements.addAll(d);
		return super.retainAll(c);
	}

	/* (non-Javadoc)
	 * @see blackboard.base.BbList#set(int, java.lang.Object)
	 */
	public Object set(int index, Object element)
	{
		Object removed = super.set(index, element);
		// Replacing an element with an equal one is not a deletion, so nothing is recorded.
		if (!removed.equals(element))
		{
			_deletedElements.add(removed);
		}
		return removed;
	}

	// Monitoring Methods

	/**
	 * Get a list of elements which were removed from the list, either directly, or as a result of a change.
	 * 
	 * @return collection of removed elements
	 */
	public Collection<Object> getDeletedElements()
	{
		// The live set is returned, so changes made by the caller alter what this list reports as
		// deleted.
		return _deletedElements;
	}
}
