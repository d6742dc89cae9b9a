/*
 * Declares the observer operations. Observers and observees can be linked or unlinked in bulk from
 * target strings or one pair at a time, either side of an association can be loaded as users or as
 * DTOs in available-only or all-status form, and a user can be checked as a valid observer or
 * observee. It also gets and sets an observer's current observee, and it extends UserManager.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.observer.ObserverDTO;
import blackboard.persist.user.observer.ObserverType;
import java.util.List;
import blackboard.platform.user.UserManager;

/**
 * The ObserverManager API, as ObserverManagerImpl implements it.
 */
public interface ObserverManager extends UserManager
{
  /**
   * Bulk targets are given as strings, as an array here and as a list in dissociate.
   */
  public void associate(User primaryUser, String[] targets);
  public void dissociate(User primaryUser, List<String> targets);
  public void associateObserver(User observee, User observer);
  public void associateObservee(User observer, User observee);
  public void dissociateObservee(User observer, User observee);
  public void dissociateObserver(User observee, User observer);
  public List<User> loadObservers();
  /**
   * One overload takes an ObserverType, the type that both Observer and Observee implement, and
   * the other takes a plain User.
   */
  public List<ObserverType> loadObservees(ObserverType anObserver);
  public List<ObserverType> loadObservees(User anObserver);
  public List<ObserverDTO> loadAssociationsAsDTOByAvailableStatus(User user);
  public List<ObserverDTO> loadAssociationsAsDTOByAllStatus(User user);
  public List<User> loadAssociationsAsUserByAllStatus(User user);
  public List<User> loadAssociationsAsUserByAvailableStatus(User user);
  public boolean isValidObserver(User observer);
  public boolean isValidObservee(User observee);
  /**
   * The current observee can be set either by user name or by a User object.
   */
  public void setCurrentObservee(User observer, String userName);
  public void setCurrentObservee(User observer, User observee);
  /**
   * Takes the observee as an ObserverDTO, the form the DTO loaders above return.
   */
  public boolean isMyCurrentObservee(User observer, ObserverDTO observee);
  public List<User> getCurrentObserveeAsList(User observer);
  public User getCurrentObservee(User observer);
  public List<Id> getCourseIdsObserversCanSeeTool(String applicationHandle, Id observeeUserId);
}
