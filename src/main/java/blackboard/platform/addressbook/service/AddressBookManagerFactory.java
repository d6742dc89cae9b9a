package blackboard.platform.addressbook.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.addressbook.service.impl.AddressBookManagerImpl;

public class AddressBookManagerFactory
{
  /**
   * Retrieves an instance of the {@link AddressBookManager}.
   * 
   * @return the AddressBookManager
   */
  public static AddressBookManager getInstance()
  {
    // Each call wraps a new implementation in a transactional proxy for the AddressBookManager
    // interface.
    return TransactionInterfaceFactory.getInstance(AddressBookManager.class, new AddressBookManagerImpl());
  }
}
