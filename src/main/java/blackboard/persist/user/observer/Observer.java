package blackboard.persist.user.observer;

import blackboard.data.user.User;

/**
 * A user in the observer role of an association.
 */
public class Observer implements ObserverType
{
  /**
   * Fixed at construction; the constructor accepts null without checking.
   */
  private final User _user;

  public Observer(User user)
  {
    _user = user;
  }

  public User user()
  {
    return _user;
  }
}
