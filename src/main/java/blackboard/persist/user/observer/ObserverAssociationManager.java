/*
 * Declares the observer association lookups: the users linked to a given user, by available or by
 * any row status, and an observer's current observee, as a list or as a name. It also answers
 * whether a user is the current observee. The overloads without a user argument leave the choice
 * of user to the implementation.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;
import java.util.List;

/**
 * The ObserverAssociationManager API, as ObserverAssociationManagerImpl implements it.
 */
public interface ObserverAssociationManager
{
  public List<User> loadUsersByAvailableStatus(User aUser);
  public List<User> loadUsersByAllStatus(User aUser);
  public List<User> loadCurrentObserveeAsList(User observer);
  public List<User> loadCurrentObserveeAsList(Id observerId);
  public List<User> getAvailableObservees(User observer);
  public List<User> getAvailableObservees();
  public String getCurrentObserveeName();
  public String getCurrentObserveeName(User observer);
  public String getObserveeName(User observee);
  public boolean getIsCurrentObservee(User observer, User observee);
  public boolean getIsCurrentObservee(User observee);
}
