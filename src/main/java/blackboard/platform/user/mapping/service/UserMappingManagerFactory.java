package blackboard.platform.user.mapping.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.user.mapping.service.impl.UserMappingManagerImpl;

/**
 * This is the factory for all UserMappingManager services.
 */
public class UserMappingManagerFactory
{
  /**
   * Get an implementation of the UserMappingManager service
   * 
   * @return The UserMappingManager service implementation.
   */
  public final static UserMappingManager getInstance()
  {
    // The plain implementation is wrapped so that methods marked @Transaction run inside a
    // transaction; return only the wrapper.
    UserMappingManagerImpl impl = new UserMappingManagerImpl();
    return TransactionInterfaceFactory.getInstance(UserMappingManager.class, impl);
  }
}
