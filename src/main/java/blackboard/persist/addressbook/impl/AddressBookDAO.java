package blackboard.persist.addressbook.impl;

import blackboard.data.addressbook.AddressBookEntry;
import blackboard.data.addressbook.AddressBookEntryFilter;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.external.StringWrapper;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.util.List;

/**
 * The class {@code AddressBookDAO} extends the {@link SimpleDAO} to load {@link AddressBookEntry} objects
 * and provide utility methods to filter a list of address book entries from the database based on some
 * criterion.
 *  
 */

public class AddressBookDAO extends SimpleDAO<AddressBookEntry>
{

  /** 
   * Class constructor
   *
   */

  public AddressBookDAO()
  {
    // Passes the entity class and the name "AddressBookEntry" to SimpleDAO. Keep both in step if
    // the entity is renamed.
    super(AddressBookEntry.class, "AddressBookEntry");
  }

  /**
   * The method returns a list of filtered {@link AddressBookEntry} address book entries. The last name,
   * email address fields of the address book entries to be filtered are passed to the method through
   * an {@link AddressBookEntryFilter} object which is used to find the address book entries that have
   * last name or email address fields matching the filter search criterion (i.e., exact match, starts
   * with, not equals, contains, doesn't contain) and value.   
   * 
   * @param userId The user Id of the address book entry's owner
   * @param addressBookEntryFilter The filter used to find and load address book entries having last name
   * or email address fields matching the filter search criterion and value.
   * @return A list of address book entries obtained from the database matching the search specified in
   * the filter
   * 
   */
  
  public List<AddressBookEntry> loadFilteredResults(Id userId, AddressBookEntryFilter addressBookEntryFilter)
  {
    // Loads a named query definition. Every variable and value name set below must match a name
    // used in that definition.
    ExternalSelectQuery select = ExternalQueryFactory.getInstance()
      .loadSelect("addressbook/addressbook/load.addressbook");
    // Maps result rows onto AddressBookEntry fields through its annotations. Without this map,
    // loadList cannot build entries.
    select.addMap(AnnotationMappingFactory.getMap(AddressBookEntry.class));
    
    // The owner's Id is always bound, so results are limited to this user even when no filter is
    // given.
    select.setValue("userId", userId);
    // A null filter sets no search variables, so every entry owned by the user is returned.
    if (null != addressBookEntryFilter) 
    {
      // The search key must not be null, because a switch on a null enum throws
      // NullPointerException. Any other key sets no field flag.
      switch (addressBookEntryFilter.getSearchKey()) {
        case LastName: select.setVariable("lastName", true);
          break;
        case Email: select.setVariable("email", true);
          break;
      }
      String searchStr = addressBookEntryFilter.getSearchString();
      // The search operator must not be null. Operators are checked in turn, and one not listed
      // here leaves searchStr unbound.
      if(addressBookEntryFilter.getSearchOperator().equals(SearchOperator.Contains))
      {
        select.setVariable("contains", true);
        // Wildcards go on both sides for a LIKE match: "smi" becomes "%smi%".
        select.setValue("searchStr", new StringWrapper("%" + searchStr + "%" , true));
      }
      else if(addressBookEntryFilter.getSearchOperator().equals(SearchOperator.NotContains))
      {
        select.setVariable("notContains", true);
        // Uses the same pattern as Contains, with the notContains flag choosing the negated match.
        select.setValue("searchStr", new StringWrapper("%" + searchStr + "%" , true));
      } 
      else if(addressBookEntryFilter.getSearchOperator().equals(SearchOperator.StartsWith))
      {
        select.setVariable("startsWith", true);
        // Only a trailing wildcard is added: "smi" becomes "smi%".
        select.setValue("searchStr", new StringWrapper(searchStr  + "%" , true));
      }
      else if(addressBookEntryFilter.getSearchOperator().equals(SearchOperator.Equals))
      {
        select.setVariable("equals", true);
        // The string is bound as given, with no wildcards, so only exact values match.
        select.setValue("searchStr", new StringWrapper(searchStr, true));
      }
      else if(addressBookEntryFilter.getSearchOperator().equals(SearchOperator.NotEquals))
      {
        select.setVariable("notEquals", true);
        select.setValue("searchStr", new StringWrapper(searchStr, true));
      }      
    }
    return getDAOSupport().loadList(select); 
  }
}
