package blackboard.platform.session;

import blackboard.platform.session.impl.UserDataServiceImpl;

/**
 * Factory class to the UserDataService implementation
 *
 *
 */
public class UserDataServiceFactory
{
  /**
   * Get the instance of UserDataService implementation.
   *
   * @return a <code>UserDataService</code> instance
   */
  public static final UserDataService getInstance()
  {
    // Returns a new implementation object on every call, not a shared instance.
    return new UserDataServiceImpl();
  }
}
