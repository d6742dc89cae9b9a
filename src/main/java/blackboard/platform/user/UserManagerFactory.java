package blackboard.platform.user;

import blackboard.platform.user.impl.UserManagerImpl;

/**
 * Factory for UserManager
 */
public class UserManagerFactory
{
  /**
   * @return a new UserManager instance
   */
  public static UserManager getInstance()
  {
    // Create UserManagerImpl object.
    UserManagerImpl userManagerImpl = new UserManagerImpl();

    // Every call builds a new UserManagerImpl, so callers never share an instance through this
    // factory.
    return userManagerImpl;
  }
}
