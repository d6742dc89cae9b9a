/*
 * Implements the address book manager by passing each call straight to a new AddressBookDAO, with
 * no checks or logic of its own. Search, delete, save and load-by-id each map to one DAO method,
 * and DAO exceptions reach the caller unchanged. AddressBookManagerFactory hands a new instance of
 * this class, together with the AddressBookManager interface, to TransactionInterfaceFactory and
 * returns what that produces.
 */
package blackboard.platform.addressbook.service.impl;

import blackboard.data.addressbook.AddressBookEntry;
import blackboard.data.addressbook.AddressBookEntryFilter;
import blackboard.data.addressbook.AddressBookException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.addressbook.impl.AddressBookDAO;
import blackboard.platform.addressbook.service.AddressBookManager;

import java.util.List;

public class AddressBookManagerImpl implements AddressBookManager
{

  /*
   * (non-Javadoc)
   * @see blackboard.platform.addressbook.service.AddressBookManager#search(blackboard.persist.Id, blackboard.data.addressbook.AddressBookEntryFilter)
   */
  public List<AddressBookEntry> search(Id instructor, AddressBookEntryFilter filter) throws AddressBookException
  {
    // A new DAO is built for each call, so this manager keeps no DAO state between calls.
    return new AddressBookDAO().loadFilteredResults(instructor, filter);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.addressbook.service.AddressBookManager#removeById(blackboard.persist.Id)
   */
  public void removeById(Id id) throws AddressBookException, PersistenceRuntimeException
  {
    new AddressBookDAO().deleteById(id);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.addressbook.service.AddressBookManager#save(blackboard.data.addressbook.AddressBookEntry)
   */
  public void save(AddressBookEntry entry) throws AddressBookException, PersistenceRuntimeException
  {
    // Persists the entry as given; whether this inserts or updates is left to the DAO.
    new AddressBookDAO().persist(entry);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.addressbook.service.AddressBookManager#loadById(blackboard.persist.Id)
   */
  public AddressBookEntry loadById(Id id) throws AddressBookException, PersistenceRuntimeException, KeyNotFoundException
  {
    return new AddressBookDAO().loadById(id);
  }

}
