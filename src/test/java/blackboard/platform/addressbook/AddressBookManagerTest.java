/*
 * Saves two entries for one owner and searches them three ways: with no filter, with a LastName
 * StartsWith filter and with an Email NotContains filter, expecting both, Smith only and Jones
 * only.
 */
package blackboard.platform.addressbook;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.addressbook.AddressBookEntry;
import blackboard.data.addressbook.AddressBookEntryFilter;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.addressbook.service.AddressBookManager;
import blackboard.platform.addressbook.service.AddressBookManagerFactory;

/**
 * A user's address book through its service: entries saved, then searched with the filters that
 * pick the branches of the load.addressbook query.
 */
public class AddressBookManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void saveAndSearch() throws Exception
  {
    AddressBookManager mgr = AddressBookManagerFactory.getInstance();
    // The owner is only a generated user Id with key 990003; the test persists no user for it.
    Id owner = Id.generateId(User.DATA_TYPE, 990003);
    // A null filter returns all of the owner's entries. Removing them first makes the count of 2
    // below hold on reruns.
    for (AddressBookEntry old : mgr.search(owner, null))
    {
      mgr.removeById(old.getId());
    }
    AddressBookEntry smith = entry(owner, "Smith", "smith@example.org");
    AddressBookEntry jones = entry(owner, "Jones", "jones@example.org");
    mgr.save(smith);
    mgr.save(jones);

    assertEquals(2, mgr.search(owner, null).size());
    List<AddressBookEntry> found = mgr.search(owner,
        new AddressBookEntryFilter(AddressBookEntryFilter.SearchKey.LastName, SearchOperator.StartsWith, "Smi"));
    assertEquals(1, found.size());
    assertEquals("smith@example.org", found.get(0).getEmail());
    found = mgr.search(owner,
        new AddressBookEntryFilter(AddressBookEntryFilter.SearchKey.Email, SearchOperator.NotContains, "smith"));
    assertEquals(1, found.size());
    assertEquals("Jones", found.get(0).getLastName());
  }

  private static AddressBookEntry entry(Id owner, String lastName, String email)
  {
    AddressBookEntry e = new AddressBookEntry();
    e.setUserId(owner);
    e.setLastName(lastName);
    e.setEmail(email);
    return e;
  }
}
