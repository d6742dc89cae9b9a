/*
 * Holds notification composites in one in-memory queue shared by the whole process and writes
 * their pending recipient data one item per call. Producers call addNotification or
 * updateRecipients to enqueue. A consumer calls processNextNotification repeatedly; it polls an
 * item and passes it through persistPendingData to the internal store manager. validateQueue
 * creates the static queue on first use and starts DiscoveryQueueService at that moment.
 * checkForDataLoss refills the queue from notifications whose pending data has expired, asking
 * each source type's DiscoverableModule to rebuild the recipients.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManager;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueService;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiscoveryQueueManagerImpl implements DiscoveryQueueManager {
  /**
   * Static, so every instance shares one queue; it stays null until the first validateQueue call.
   */
  private static Queue<NotificationItemComposite> _queue = null;
  private final InternalNotificationStoreManager _internalStoreManager = InternalNotificationStoreManagerFactory.getInstance();
  private static NotificationItemComposite[] EMPTY_NOTIFICATION_LIST = new NotificationItemComposite[0];

  @Override
  public void addNotification(NotificationItemComposite composite) {
    validateQueue();
    // Composites with no actors to add are dropped here, whereas updateRecipients enqueues them
    // regardless.
    if (composite.getAddActors()) {
      appendToQueue(composite);
    }
  }

  @Override
  public void updateRecipients(NotificationItemComposite composite) {
    validateQueue();
    appendToQueue(composite);
  }

  @Override
  public boolean processNextNotification() {
    boolean processedData = false;
    validateQueue();
    final NotificationItemComposite composite = _queue.poll();
    if(composite != null) {
      try {
        persistPendingData(composite);
        processedData = true;
      } catch (Exception e) {
        NautilusToolbox.logError("Failed to add recipient for Queue item with notification id: " + composite.getNotificationItemId(), e);
      }
    }
    return processedData;
  }

  private void validateQueue() {
    if (_queue == null) {
      _queue = new ConcurrentLinkedQueue<NotificationItemComposite>();
      DiscoveryQueueService.init();
    }
  }

  private boolean appendToQueue(NotificationItemComposite composite) {
    // A null composite, or one whose notification id is missing or unset, is not enqueued yet is
    // still reported as success.
    boolean succeeded = true;
    if(composite != null && composite.getNotificationItem().getId() != null && composite.getNotificationItem().getId().getIsSet()) {
      succeeded = _queue.offer(composite);
    }
    return succeeded;
  }

  @Override
  public NotificationItemComposite[] getQueueContents() {
    if(_queue != null && _queue.peek() != null) {
      // Passing a zero-length array makes toArray allocate a new array sized to the current
      // contents, giving a snapshot the caller can hold.
      return _queue.toArray(EMPTY_NOTIFICATION_LIST);
    }
    validateQueue();
    return EMPTY_NOTIFICATION_LIST;
  }

  @Override
  public boolean checkForDataLoss() {
    boolean succeeded = true;
    List<NotificationItem> notifications = _internalStoreManager.getNotificationByExpiredDataPendingInd();

    if (notifications != null && notifications.size() > 0) {
      validateQueue();

      Map<String,DiscoverableModule> modulesMap = DiscoverableModuleFactory.getModulesMap();

      for(NotificationItem item : notifications) {
        try {
          // After the first failure, later items are not recovered even though the loop runs to
          // the end; items whose source type has no registered module are skipped without changing
          // the result.
          if(succeeded) {
            DiscoverableModule tool = modulesMap.get(item.getSourceType());

            if (tool != null) {
              NotificationItemComposite composite = tool.getRecipients(item);
              succeeded = appendToQueue(composite);
            }
          }
        } catch (final Exception e) {
          NautilusToolbox.logWarning("Failed to recover recipient data for notification with id: " + item.getId() + ", after server fail over.", e);
          succeeded = false;
        }
      }
    }
    return succeeded;
  }

  private void persistPendingData(NotificationItemComposite composite) {
    if (composite != null && composite.getNotificationItem().getId() != null && composite.getNotificationItem().getId().getIsSet()) {
      // A composite with none of the add-new, replace or append flags passes the check above but
      // writes nothing.
      if (composite.getIsAddNew()) {
        _internalStoreManager.addPendingData(composite);
      } else if (composite.getIsReplace() || composite.getIsAppend()) {
        NotificationItem notificationItem = _internalStoreManager.getNotification(composite.getNotificationItem().getId());
        if(notificationItem == null) {
          throw new NotificationException("Failed to update recipients (by DiscoveryQueueManager) because the notification item does not exist.");
        }
        // If the stored item still has data pending, the composite goes back to the tail of the
        // queue and is retried after the items ahead of it, instead of being written now.
        if (!notificationItem.getDataPending()) {
          _internalStoreManager.addPendingData(composite);
        } else {
          updateRecipients(composite);
        }
      }
    } else {
      throw new IllegalArgumentException("Invalid parameters passed in to persistPendingData() in DiscoveryQueueManager.");
    }
  }

  @Override
  public boolean hasItemsInQueue() {
    validateQueue();
    return _queue.peek() != null;
  }
}
