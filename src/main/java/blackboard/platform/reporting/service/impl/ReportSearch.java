package blackboard.platform.reporting.service.impl;

import blackboard.persist.SearchOperator;

/**
 * Defines the criteria used to search reports.
 */
public class ReportSearch
{
  /**
   * Each key maps to the report attribute name that text searches match against.
   */
  public enum SearchKey
  {
    // Searchable fields
    Name("name"), Description("description");
    SearchKey(String attrName)
    {
      _attrName = attrName;
    }

    public String getAttributeName()
    {
      return _attrName;
    }

    private String _attrName = null;
  }

  /**
   * Defines the status filter options.
   */
  public enum Status
  {
    All("all"), Complete("complete"), Pending("pending");

    private String _name = null;

    Status(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }
  }

  /**
   * Creates a search criteria.
   * <p>
   * @param key the attribute on which to search
   * @param operator operator for the text search
   * @param text text to search
   */
  public ReportSearch(SearchKey key, SearchOperator operator, String text)
  {
    // Make sure the operator is a text operator
    if ((operator != null) && (operator.textOperator() == false))
    {
      throw new IllegalArgumentException("The operator must be a text operator");
    }
    _searchKey = key;
    _searchOperator = operator;
    _searchString = text;
  }

  // Filtering

  /**
   * Filter search by the given tag
   */
  public void filterByTagged(String tag)
  {
    _filterUntagged = false;
    _tagFilter = tag;
  }

  /**
   * Filter by reports that have not been tagged.
   */
  public void filterByUntagged()
  {
    _tagFilter = null;
    _filterUntagged = true;
  }

  public boolean getFilterUntagged()
  {
    return _filterUntagged;
  }

  public SearchKey getSearchKey()
  {
    return _searchKey;
  }


  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }


  public String getSearchString()
  {
    return _searchString;
  }

  public String getTagFilter()
  {
    return _tagFilter;
  }

  protected String _searchString = null;

  protected SearchKey _searchKey = null;

  protected SearchOperator _searchOperator = null;

  protected boolean _filterUntagged = false;

  protected String _tagFilter = null;
}
