/*
 * Supplies InternalNotificationStoreManager instances, wrapping a new NotificationStoreManagerImpl
 * through TransactionInterfaceFactory on every call.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.NotificationStoreManagerImpl;

public class InternalNotificationStoreManagerFactory
{
  public static InternalNotificationStoreManager getInstance()
  {
    return (InternalNotificationStoreManager)TransactionInterfaceFactory.getInstance(InternalNotificationStoreManager.class, new NotificationStoreManagerImpl());
  }
}
