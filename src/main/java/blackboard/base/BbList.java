package blackboard.base;

import java.util.Collection;

/**
 * BbList is an enhanced ArrayList with methods to restrict what may be added to the list. It may restrict what may be added based on the Class hierarchy. For
 * example, a list with a class hierarchy of String.class would decline all objects not of that class type or extended from that class type.
 * 
 * @deprecated extend SharableArrayList instead.
 * 
 */
@Deprecated
public class BbList<E> extends SharableArrayList<E>
{
	private static final long serialVersionUID = 8345421306040250034L;

	/**
	 * Null means no restriction. Membership is tested with isInstance, so subclasses of the type
	 * class are accepted.
	 */
	private Class<?> _typeClass = null;


	/**
	 * Constructor
	 */
	public BbList()
	{
		super();

		_typeClass = null;
	}

	/**
	 * Constructor
	 * 
	 * @param typeClass
	 *          point in the class hierarchy that all elements in this list will be instances of
	 */
	public BbList(Class<?> typeClass)
	{
		super();

		_typeClass = typeClass;
	}

	/**
	 * Copy constructor; the class type is assumed null
	 * 
	 * @param c
	 *          the input collection
	 */
	public BbList(Collection<? extends E> c)
	{
		super(c);

		// The elements of c are not checked, and the new list has no type restriction.
		_typeClass = null;
	}

	/***********************************************************************************************
	 * ArrayList Method Overrides
	 **********************************************************************************************/

	/**
	 * Adds the specified object to the list, but only if it is an instance of the list's type class.
	 * 
	 * @param obj
	 *          The object to be added to the list.
	 * @return true if object was added, else false.
	 * @exception IllegalArgumentException
	 *              if the object is not an instance of the type class
	 */
	public boolean add(E obj) throws IllegalArgumentException
	{
		// isInstance is false for null, so a typed list rejects null with
		// IllegalArgumentException. An untyped list accepts null.
		if (_typeClass != null && !_typeClass.isInstance(obj))
		{
			throw new IllegalArgumentException();
		}

		return super.add(obj);
	}

	/**
	 * Adds the specified object in the list at a specified index, but only if it is an instance of the list's type class.
	 * 
	 * @param obj
	 *          The object to be added to the list.
	 * @param index
	 *          The index position where the object is to be added.
	 * @exception IllegalArgumentException
	 *              if the object is not an instance of the type class
	 */
	public void add(int index, E obj)
	{
		if (_typeClass != null && !_typeClass.isInstance(obj))
		{
			throw new IllegalArgumentException();
		}

		super.add(index, obj);

		return;
	}

	/**
	 * Replaces the object at the specified index with the new object as long as it is an instance of the list's type class.
	 * 
	 * @param obj
	 *          The object to be set into the index.
	 * @param index
	 *          The index to store the object.
	 * @return the previous object at the specified index.
	 * @exception IllegalArgumentException
	 *              if the object is not an instance of the type class
	 */
	public E set(int index, E obj)
	{
		// Check the type
		if (_typeClass != null && !_typeClass.isInstance(obj))
		{
			throw new IllegalArgumentException();
		}

		return super.set(index, obj);
	}

	// Custom Methods
	/**
	 * Get an unfiltered filtering iterator from this list.
	 * 
	 * @return new iterator on this list
	 */
	public Iterator<E> getFilteringIterator()
	{
		return new Iterator<E>(super.iterator(), null);
	}

	/**
	 * Creates a filtering iterator based on the passed in ListFilter
	 * 
	 * @return new iterator on this list
	 */
	public Iterator<E> getFilteringIterator(ListFilter filter)
	{
		return new Iterator<E>(super.iterator(), filter);
	}

	/**
	 * Returns a new list from this list based on the passed ListFilter
	 * 
	 * @return new filtered list
	 */
	public BbList<E> getFilteredSubList(ListFilter filter)
	{
		// The sub list is built through the copy constructor, so it does not keep this list's type
		// class.
		return new BbList<E>(super.getSubList(filter));
	}

	// Iterator inner class
	public static final class Iterator<X> extends FilteringIterator<X>
	{
		/**
		 * This iterator is built only by getFilteringIterator. A null filter passes every element.
		 */
		protected Iterator(java.util.Iterator<X> itr, ListFilter filter)
		{
			super(itr, filter);
		}

	}
}
