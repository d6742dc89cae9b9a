package blackboard.platform.addressbook.service;

import blackboard.data.addressbook.AddressBookEntry;
import blackboard.data.addressbook.AddressBookEntryFilter;
import blackboard.data.addressbook.AddressBookException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Address book operations for an instructor's entries. Failures surface as AddressBookException or
 * the persistence exceptions declared on each method.
 */
public interface AddressBookManager
{
  /**
   * Allows the search of the instructors address book for a list of address book entries
   * 
   * @param instructor
   * @param filter
   * @return
   * @throws AddressBookException
   */
  public List<AddressBookEntry> search(Id instructor, AddressBookEntryFilter filter) throws AddressBookException;

  /**
   * Allows the removal of an address book entry for the instructors address book given an id
   * 
   * @param id
   * @throws AddressBookException
   * @throws PersistenceRuntimeException
   */
  public void removeById(Id id) throws AddressBookException, PersistenceRuntimeException;

  /**
   * Allows the entry to be persisted.
   * 
   * @param entry
   * @throws AddressBookException
   * @throws PersistenceRuntimeException
   */
  public void save(AddressBookEntry entry) throws AddressBookException, PersistenceRuntimeException;

  /**
   * Allows for the load of a specific entry by id.
   * 
   * @param id
   * @return
   * @throws AddressBookException
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException
   */
  public AddressBookEntry loadById(Id id) throws AddressBookException, PersistenceRuntimeException, KeyNotFoundException;
}
