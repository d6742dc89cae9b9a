package blackboard.base;

/**
 * Abstract class designed to be extended by classes that filter lists of POJOs
 */
public abstract class ListFilter
{
  /**
   * The do nothing filter. Always returns TRUE.
   */
  public static final ListFilter NOOP = new ListFilter()
  {

    @Override
    protected boolean passesFilter(Object listElement)
    {
      // This filter passes every element and has no condition of its own.
      return true;
    }

  };

  /**
   * The next ListFilter in the chain 
   */
  private ListFilter _nextFilter;

  /**
   * Returns TRUE if the object = listElement passes this filter.
   * @param listElement The object to test against the ListFilter.
   * @return True if the listElement passes the filter.
   */
  protected abstract boolean passesFilter(Object listElement);

  /**
   * Returns TRUE if the object = listElement passes this filter
   * and all subsequent filters in the chain.
   * @param listElement The object to test against the ListFilter.
   * @return True if the listElement passes all filters
   */
  public boolean passesFilters(Object listElement)
  {
    // Filters run from this one down the chain and stop at the first rejection, so later filters
    // never see an element that was rejected earlier.
    ListFilter next = this;
    while (next != null)
    {
      if (!next.passesFilter(listElement))
      {
        return false;
      }
      next = next._nextFilter;
    }
    return true;
  }

  /**
   * The kinds of comparison a filter can perform.
   */
  public static final class Comparison extends BbEnum
  {
    private static final long serialVersionUID = -2082522601996716723L;

    private Comparison(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * Comparison indicating == relationship 
     */
    public static final Comparison EQUALS = new Comparison("EQUALS");

    /**
     * Comparison indicating != relationship 
     */
    public static final Comparison NOT_EQUALS = new Comparison("NOT_EQUALS");

    /**
     * Comparison indicating < relationship 
     */
    public static final Comparison LESS_THAN = new Comparison("LESS_THAN");

    /**
     * Comparison indicating > relationship 
     */
    public static final Comparison GREATER_THAN = new Comparison("GREATER_THAN");

    /**
     * Comparison indicating <= relationship 
     */
    public static final Comparison LESS_THAN_EQUALS = new Comparison("LESS_THAN_EQUALS");

    /**
     * Comparison indicating >= relationship 
     */
    public static final Comparison GREATER_THAN_EQUALS = new Comparison("GREATER_THAN_EQUALS");

    /**
     * Defaults to equals 
     */
    public static final Comparison DEFAULT = (Comparison)defineDefault(EQUALS);
  }

  /**
   * Adds a ListFilter to this filter chain.
   * @param newFilter The ListFilter to add
   */
  public void addFilter(ListFilter newFilter)
  {
    // The new filter goes directly after this one, and the old tail is re-attached behind it.
    // Starting from A→B, A.addFilter(C) gives A→C→B, so filters added later run earlier.
    ListFilter previous = _nextFilter;
    _nextFilter = newFilter;
    // re-attach the rest of the chain behind the new filter
    if(previous != null) {
      // If the new filter already had a tail, the re-attached chain goes first and that tail is
      // appended after it.
      _nextFilter.addFilter(previous);
    }
  }
}
