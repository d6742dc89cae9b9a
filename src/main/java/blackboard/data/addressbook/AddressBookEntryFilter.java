package blackboard.data.addressbook;

import blackboard.persist.SearchOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * A filter for querying address book entries
 */
public class AddressBookEntryFilter
{
  /**
   * A field to search the address book by; each maps to a SearchKey.
   *
   */
  public enum SearchField
  {
    LASTNAME,EMAIL;

    /**
     * Returns this as a string used for reporting and logging.
     *
     * @return The name.
     */
    public String getName()
    {
      return name();
    }
  }

  /**
   * A key for searching the address book
   */
  public enum SearchKey {
    /**
     * Each key pairs a column def name with one SearchField; FIELD_MAP is built from these pairs,
     * so every SearchField needs exactly one key here.
     */
    LastName(AddressBookEntryDef.LAST_NAME, SearchField.LASTNAME), Email(AddressBookEntryDef.EMAIL, SearchField.EMAIL);

    String _defString;
    SearchField _instrField;
    public static final Map<SearchField, SearchKey> FIELD_MAP = new HashMap<SearchField, SearchKey>();

    static {
      // Runs once the enum constants exist; if two keys named the same SearchField, the later one
      // would replace the earlier in the map.
      for (SearchKey sk : SearchKey.values())
      {
        FIELD_MAP.put(sk.getInstrField(), sk);
      }
    }

    SearchKey(String defString, SearchField instrField) {
      _defString = defString;
      _instrField = instrField;
    }


    public String getName()
    {
      return name();
    }

    public String getDefString()
    {
      return _defString;
    }

    public SearchField getInstrField()
    {
      return _instrField;
    }

    /**
     * Maps a field to its key; a null field or one without a key raises IllegalArgumentException
     * rather than returning null.
     */
    public static SearchKey getFromSearchField(SearchField field)
    {
      SearchKey sk = null;
      sk = FIELD_MAP.get(field);
      if (sk == null)
      {
        throw new IllegalArgumentException("Not a valid value for SearchKey, field = " + field);
      }
      return sk;
    }
  }

  protected String _searchString;
  protected SearchKey _searchKey;
  protected SearchOperator _searchOperator;

  /**
   * Constructor
   *
   * @param key the filter search key
   * @param operator the filter search operator
   * @param string the filter search string
   */
  public AddressBookEntryFilter(SearchKey key, SearchOperator operator, String string)
  {
    _searchKey = key;
    _searchOperator = operator;
    // The string is lower-cased on construction, so a null string throws NullPointerException
    // here.
    _searchString = string.toLowerCase();
  }

  /**
   * Gets the search key
   *
   * @return the search key
   */
  public SearchKey getSearchKey()
  {
    return _searchKey;
  }

  /**
   * Sets the search key
   *
   * @param searchKey the search key
   */
  public void setSearchKey(SearchKey searchKey)
  {
    _searchKey = searchKey;
  }

  /**
   * Gets the search operator
   *
   * @return the search operator
   */
  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }

  /**
   * Sets the search operator
   *
   * @param searchOperator the search operator
   */
  public void setSearchOperator(SearchOperator searchOperator)
  {
    _searchOperator = searchOperator;
  }

  /**
   * Gets the search string
   *
   * @return the search string
   */
  public String getSearchString()
  {
    return _searchString;
  }

  /**
   * Sets the search string
   *
   * @param searchString the search string
   */
  public void setSearchString(String searchString)
  {
    // Unlike the constructor, this setter stores the value without lower-casing it.
    _searchString = searchString;
  }


}
