/*
 * Returns a NotificationStoreManager by passing the interface and a new
 * NotificationStoreManagerImpl to TransactionInterfaceFactory, so each call creates a new
 * implementation.
 */
package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.NotificationStoreManagerImpl;

public class NotificationStoreManagerFactory
{

  public static NotificationStoreManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(NotificationStoreManager.class,
        new NotificationStoreManagerImpl());

  }
}
