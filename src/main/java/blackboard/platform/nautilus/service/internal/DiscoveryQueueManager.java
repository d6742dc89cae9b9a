package blackboard.platform.nautilus.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.nautilus.internal.NotificationItemComposite;

/**
 * Manager to provide functionality to interface with a DiscoveryQueue implementation.
 */
public interface DiscoveryQueueManager
{
  /**
   * Add a notification to the queue.
   * @param notification The NotificationItemComposite to add to the queue.
   */
  public void addNotification(NotificationItemComposite notification);

  /**
   * Update the item in the queue, if it exists
   * @param notification The NotificationItemComposite whose recipients are updated.
   */
  public void updateRecipients(NotificationItemComposite notification);

  /**
   * Process the next item in the queue.
   * @return true if there was an item in the queue, false if it was empty.
   * @throws blackboard.data.ValidationException
   *          if there is a problem validating the notification
   * @throws PersistenceException
   */
  boolean processNextNotification() throws PersistenceException, ValidationException;

  /**
   * Get the current contents of the queue.
   * @return An array of NotificationItemComposite objects
   */
  public NotificationItemComposite[] getQueueContents();

  /**
   * Look at the current state of the queue, and return true if we believe data loss may have
   * occurred.
   * @return a flag indicating whether we believe data loss occurred.
   */
  public boolean checkForDataLoss();

  /**
   * Indicates whether the queue currently holds any items.
   * @return true if the queue is NOT empty, false otherwise.
   */
  public boolean hasItemsInQueue();
}
