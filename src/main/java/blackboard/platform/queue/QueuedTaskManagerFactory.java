package blackboard.platform.queue;

import blackboard.platform.BbServiceManager;

/**
 * A factory providing single point access to system QueuedTaskManager services.
 */
public class QueuedTaskManagerFactory {
	/**
	 * Returns the registered singleton instance of the service.
	 */
	public static final QueuedTaskManager getInstance() {
		return
			((QueuedTaskManager)BbServiceManager.safeLookupService(QueuedTaskManager.class));
	}//QueuedTaskManager getInstance()
}//QueuedTaskManagerFactory
