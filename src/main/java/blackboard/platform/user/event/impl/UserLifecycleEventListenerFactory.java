package blackboard.platform.user.event.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.user.event.UserLifecycleEventListener;
import blackboard.platform.user.event.UserLifecycleEventListenerException;

import java.util.Collection;

/**
 * Factory for retrieving UserLifecycleEventListeners
 * 
 *
 */
public class UserLifecycleEventListenerFactory
{
  public static final String LISTENER_EXTENSION_POINT = "blackboard.platform.userLifecycleEventListener";

  public static final String LISTENER_EXT_NAME_SPACE = "blackboard.platform";

  /**
   * Filled on the first call and reused after that, so listeners registered later are not picked
   * up. The check is not synchronized.
   */
  private static Collection<UserLifecycleEventListener> _listeners = null;

  /**
   * Returns a Collection of Event Listeners registered for this Extension Point.
   * 
   * @return Collection of UserLifecycleEventListeners
   */
  public static Collection<UserLifecycleEventListener> getListeners()
  {
    if (null == _listeners)
    {
      _listeners = ExtensionRegistryFactory.getInstance().getExtensions(LISTENER_EXTENSION_POINT);
    }
    return _listeners;
  }

  /**
   * Returns a Listener for the Event Listeners with the specified key string value
   * 
   * @return a UserLifecycleEventListener
   * @throws UserLifecycleEventListenerException
   */
  public static UserLifecycleEventListener getListener(String keyStringValue)
      throws UserLifecycleEventListenerException
  {
    Object listener = null;
    String extensionId =
        ExtensionUtil.getUniqueIdentifier(LISTENER_EXT_NAME_SPACE, keyStringValue);
    listener = ExtensionRegistryFactory.getInstance().getExtension(extensionId);
    // A missing extension and one of the wrong type both throw the same exception.
    if (null == listener || !(listener instanceof UserLifecycleEventListener))
    {
      throw new UserLifecycleEventListenerException("Could not find listener: " + keyStringValue);
    }
    return (UserLifecycleEventListener) listener;
  }
}
