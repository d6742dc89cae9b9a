package blackboard.base;

import blackboard.util.FilteredList;
import blackboard.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List implementation that extends from {@link ArrayList ArrayList} and
 * includes methods to perform common operations on the contents of the list. <br>
 * <br>
 * 
 * @deprecated
 * 		Use {@link ArrayList} instead.
 */
@Deprecated
public class SharableArrayList<E> extends ArrayList<E>
{

  private static final long serialVersionUID = -6125113773304767737L;

  /**
   * Constructor. Creates an empty list.
   */
  public SharableArrayList()
  {}

  /**
   * Constructor which creates a SharableArrayList containing
   * the elements of the specified collection.
   * If the specified collection is null, an empty list will be
   * constructed.
   * 
   * <br>
   * 
   * <i>Note</i> - the collection is copied, not referenced. So
   * changes to the SharableArrayList will not be propegated
   * to the collection or vice versa.
   * 
   * @param c
   *          the collection of elements to place in this
   *          structure.
   * 
   */
  public SharableArrayList(Collection<? extends E> c)
  {
    // A null collection yields an empty list; otherwise the elements are copied when constructed.
    super(c == null ? Collections.<E>emptyList() : c);
  }

  /**
   * Debugging method that returns the contents of the list as a string.
   */
  public String debug()
  {
    StringBuilder msg = new StringBuilder();
    String strLineSep = PlatformUtil.EOL();

    int i = 0;
    for (Iterator<?> iterator = this.iterator(); iterator.hasNext(); ++i)
    {
      Object element = iterator.next();
      msg.append("List Element " + i + ":" + strLineSep);
      // A null element throws NullPointerException here.
      msg.append(element.toString() + strLineSep);
    }

    return msg.toString();
  }

  /**
   * Gets a new list based on this list with the applied filter(s).
   * 
   * @param filter
   * 					The filter to use.
   * 
   * @return The new list constructed of only objects that pass the filter.
   * 
   * @see FilteredList
   */
  public SharableArrayList<E> getSubList(ListFilter filter)
  {
    // The filtered result is wrapped in a new SharableArrayList, so this list is not changed.
    List<E> result = new FilteredList<E>(this, filter).apply();
    return new SharableArrayList<E>(result);
  }

}
