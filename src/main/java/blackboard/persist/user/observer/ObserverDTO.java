package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;

/**
 * The other side of an observer association as listed to a user: its id and system role, and whether the
 * user is the observer's current observee.
 */
public class ObserverDTO implements ObserverUserType
{
  private Id _id;

  private User.SystemRole _systemRole;

  private boolean _isCurrentObservee;

  public Id getId()
  {
    return _id;
  }

  /**
   * The id and role setters are package-private, so only classes in this package, such as
   * ObserverDTOHandler, fill them.
   */
  void setId(Id id)
  {
    _id = id;
  }

  public User.SystemRole getSystemRole()
  {
    return _systemRole;
  }

  void setSystemRole(User.SystemRole systemRole)
  {
    _systemRole = systemRole;
  }

  /**
   * Public, unlike the other setters; the flag is false until set.
   */
  public void setIsCurrentObservee(boolean isCurrentObservee)
  {
    _isCurrentObservee = isCurrentObservee;
  }
}
