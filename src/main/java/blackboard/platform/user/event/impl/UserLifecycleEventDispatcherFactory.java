package blackboard.platform.user.event.impl;

import blackboard.platform.user.event.UserLifecycleEventDispatcher;

/**
 * Factory for creating a UserLifecycleEventDispatcher.
 * 
 *
 */
public class UserLifecycleEventDispatcherFactory
{
  /**
   * Created once when the class loads, so every caller shares the same dispatcher instance.
   */
  private static final UserLifecycleEventDispatcher _dispatcher =
      new UserLifecycleEventDispatcherImpl();

  /**
   * Retrieve a UserLifecycleEventDispatcher.
   * 
   * @return a UserLifecycleEventDispatcher
   */
  public static UserLifecycleEventDispatcher getInstance()
  {
    return _dispatcher;
  }
}
