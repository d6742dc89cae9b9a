package blackboard.platform.listmanager.service;

import blackboard.persist.SearchOperator;

/**
 * A single search condition on a materialized list: a key, an operator and a search string.
 */
public class MaterializedListSearch
{

  /**
   * Each constant carries a lowercase definition string that is separate from its Java name.
   */
  public enum SearchKey
  {
    /**
     * These definition strings, "name" and "description", are distinct from the constant names
     * MaterializedListName and MaterializedListDescription.
     */
    MaterializedListName("name"), MaterializedListDescription("description");

    String _defString;

    SearchKey(String defString)
    {
      this._defString = defString;
    }

    /**
     * Returns the enum constant name, such as "MaterializedListName", not the definition string.
     */
    public String getName()
    {
      return name();
    }
    /**
     * Returns the definition string, such as "name" for MaterializedListName.
     */
    public String getDefString()
    {
      return _defString;
    }
  }

  protected String _searchString;
  protected SearchKey _searchKey;
  protected SearchOperator _searchOperator;

  /**
   * Creates a new instance of MaterializedListSearch
   * 
   * @param searchKey
   * @param searchOperator
   * @param searchString
   */
  public MaterializedListSearch(SearchKey searchKey, SearchOperator searchOperator, String searchString)
  {
    // The constructor stores all three values as given, with no null or empty checks.
    _searchKey = searchKey;
    _searchOperator = searchOperator;
    _searchString = searchString;
  }


  /**
   * @return Returns the searchKey.
   */
  public SearchKey getSearchKey()
  {
    return _searchKey;
  }

  /**
   * @param searchKey
   *          The searchKey to set.
   */
  public void setSearchKey(SearchKey searchKey)
  {
    this._searchKey = searchKey;
  }

  /**
   * @return Returns the searchOperator.
   */
  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }

  /**
   * @param searchOperator
   *          The searchOperator to set.
   */
  public void setSearchOperator(SearchOperator searchOperator)
  {
    this._searchOperator = searchOperator;
  }

  /**
   * @return Returns the searchString.
   */
  public String getSearchString()
  {
    return _searchString;
  }

  /**
   * @param searchString
   *          The searchString to set.
   */
  public void setSearchString(String searchString)
  {
    this._searchString = searchString;
  }
}
