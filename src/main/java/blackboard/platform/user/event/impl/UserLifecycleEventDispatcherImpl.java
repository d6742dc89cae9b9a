/*
 * Delivers user lifecycle events to listeners registered at an extension point, pairing every
 * event with every listener. The public entry always targets all registered listeners, while the
 * private path can instead look up one listener by extension id. Each failure, whether a false
 * return or an exception, is logged with the listener's class and the event, and dispatch goes on,
 * so one failing listener doesn't stop the others. The result is true only if every delivery
 * succeeded.
 */
package blackboard.platform.user.event.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventDispatcher;
import blackboard.platform.user.event.UserLifecycleEventListener;
import blackboard.platform.user.event.UserLifecycleEventListenerException;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Default implementation of the UserLifecycleEvent Dispatcher
 * 
 *
 */
public class UserLifecycleEventDispatcherImpl implements UserLifecycleEventDispatcher
{
  private static Log _log = LogServiceFactory.getInstance().getDefaultLog();

  /**
   * Dispatch a list of UserLifecycleEvents
   * 
   * @param  List<UserLifecycleEvent> containing the events to dispatch
   * 
   *         Obtain a list of listeners and dispatch event to each.
   */
  @Override
  public boolean dispatchEvents(List<UserLifecycleEvent> events)
  {
    // Passing null takes the all-listeners branch, since an empty id selects the registered
    // collection.
    return dispatchEventsToListener(events, null);
  }

  /**
   * Dispatch a list of UserLifecycleEvents
   * 
   * @param events
   * @param listenerExtensionId
   * @return
   */
  private boolean dispatchEventsToListener(List<UserLifecycleEvent> events, String listenerExtensionId)
  {
    boolean success = true;

    Collection<UserLifecycleEventListener> listeners = new ArrayList<UserLifecycleEventListener>();

    if (StringUtil.isEmpty(listenerExtensionId))
    {
      // Obtain the collection of listeners
      listeners = UserLifecycleEventListenerFactory.getListeners();
    }
    else
    {
      try
      {
        // The named listener becomes the only entry. If the lookup fails, nothing is dispatched
        // and false is returned.
        UserLifecycleEventListener namedListener =
            UserLifecycleEventListenerFactory.getListener(listenerExtensionId);

        listeners.add(namedListener);
      }
      catch (UserLifecycleEventListenerException e)
      {
        _log.logError("Unable to find named listener", e);
        return false;
      }
    }

    // dispatch each event to each listener
    for (UserLifecycleEvent event : events)
    {
      // dispatch to each listener
      for (UserLifecycleEventListener listener : listeners)
      {
        try
        {
          // For example, two events and three listeners make six calls. One false return marks the
          // run as failed, yet the other five calls still run.
          if (!listener.processUserEvent(event))
          {
            logUnsuccessfulProcess(null, event, listener);
            success = false;
          }
        }
        catch (Exception e)
        {
          success = false;
          logUnsuccessfulProcess(e, event, listener);
        }
      }
    }

    return success;

  }

  private void logUnsuccessfulProcess(Exception e, UserLifecycleEvent event,
      UserLifecycleEventListener listener)
  {
    StringBuilder errorMsg = new StringBuilder();
    errorMsg.append("UserLifecycleEventListener class: ");
    errorMsg.append(listener.getClass());
    errorMsg.append("\n");
    errorMsg.append(event);

    // e is null when the listener merely returned false rather than throwing.
    _log.logError(errorMsg.toString(), e);
  }
}
