/*
 * Holds a set of logout listeners and calls each one's logout method, in the set's unordered
 * iteration, whenever a logout event is fired. hasListeners lets callers skip building an event
 * when nobody listens.
 */
package blackboard.platform.user.event.impl;

import blackboard.platform.user.event.UserEvent;
import blackboard.platform.user.event.UserEventHandler;
import blackboard.platform.user.event.UserEventListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserEventHandlerImpl implements UserEventHandler
{
  public UserEventHandlerImpl()
  {
    // Because this is a HashSet, a listener added twice is kept once, so it hears each event once.
    _listeners = new HashSet<UserEventListener>();
  }

  @Override
  public void fireLogout(UserEvent userEvent)
  {
    Iterator<UserEventListener> iter = _listeners.iterator();
    while (iter.hasNext()) {
      iter.next().logout(userEvent);
    }
  }

  @Override
  public void addListener(UserEventListener listener)
  {
    _listeners.add(listener);
  }

  @Override
  public void removeListener(UserEventListener listener)
  {
    _listeners.remove(listener);
  }

  @Override
  public boolean hasListeners()
  {
    return _listeners.size() > 0;
  }

  private final Set<UserEventListener> _listeners;
}
