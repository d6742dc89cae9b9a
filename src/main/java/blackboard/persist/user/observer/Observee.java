package blackboard.persist.user.observer;

import blackboard.data.user.User;

/**
 * A user observed by an observer, with the observer it was loaded for.
 */
public class Observee implements ObserverType
{
  private final User _user;

  /**
   * Null until setCurrentObserver is called; the observed user itself is fixed at construction.
   */
  private Observer _currentObserver;

  public Observee(User user)
  {
    _user = user;
  }

  public User user()
  {
    return _user;
  }

  public void setCurrentObserver(Observer observer)
  {
    _currentObserver = observer;
  }
}
