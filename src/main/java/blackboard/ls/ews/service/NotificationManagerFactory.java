/*
 * Each getInstance call creates a new NotificationManagerImpl, passes it to
 * TransactionInterfaceFactory and returns the result as a NotificationManager.
 */
package blackboard.ls.ews.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.ls.ews.service.impl.NotificationManagerImpl;

public class NotificationManagerFactory
{
  public static NotificationManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(NotificationManager.class, new NotificationManagerImpl());
  }
}
