package blackboard.platform.queue;

import blackboard.platform.queue.data.QueueTask;

/**
 * A null operation which does nothing but provide working implementations
 * of the methods specified in the QueuedOperation interface.
 */
class NullOperation implements QueuedOperation {
	public void init(QueueTask task) {}
	public String execute() { return "NullOperation: execute()"; }
	/**
	 * Always reports INCOMPLETE, and setStatus() below ignores its argument, so this operation can
	 * never finish as COMPLETE.
	 */
	public QueueTask.Status getStatus() { return QueueTask.Status.INCOMPLETE; }
	public void setStatus(QueueTask.Status s) {}
	public String getStatusDetail(String strLocale) { return "NullOperation: getStatusMessage()"; }
	public String getStatusSummary(String strLocale) { return "NullOperation: getStatusSummary()"; }
	public boolean isDeleteTaskImmediately() { return false; }
}
