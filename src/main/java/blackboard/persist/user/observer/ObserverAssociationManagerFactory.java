/*
 * Returns a new ObserverAssociationManagerImpl on every call; no instance is cached or shared.
 */
package blackboard.persist.user.observer;

import blackboard.persist.user.observer.impl.ObserverAssociationManagerImpl;

public class ObserverAssociationManagerFactory
{
  public static ObserverAssociationManager getInstance()
  {
    return new ObserverAssociationManagerImpl();
  }
}
