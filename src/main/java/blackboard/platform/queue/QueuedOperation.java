package blackboard.platform.queue;

import blackboard.platform.queue.data.QueueTask;

/**
 * A queued operation is an executable task managed by the
 * blackboard.platform.queue.QueuedTaskManager service.
 * <p>
 * As a queued task is executed, the operation execution exceptions are
 * intercepted by the Queued Task Manager service and the queued task is
 * marked complete with errors.
 * <p>
 * Operations can be marked completing with errors by calling
 * setStatus(QueueTask.Status.COMPLETE_ERRORS) from within the constructor.
 * <p>
 * When a queued task is initiated, the task status is set to RUNNING. When
 * the operation's execute() completes, the QueuedTaskManager sets the
 * task's status to the value returned by getStatus() and records the results
 * string returned by execute(). The status can be changed for a QueueOperation
 * by setting it to a different value using the setStatus() method. The Task
 * Manager will refer to the operation's getStatus() to make it's final
 * determination of the status of the operation.
 */
public interface QueuedOperation
{
	/**
	 * Initializes this operation.
	 * @param task The queued task model object associated with this operation.
	 */
	public void init(QueueTask task);

	/**
	 * The method to implement granting actually running the operation.
	 *
	 * @return A localized run results string to record against the operation.
	 */
	public String execute();

	/**
	 * Returns the status to report for this queue operation.
	 */
	public QueueTask.Status getStatus();

	/**
	 * Sets the status to report for this queue operation.
	 */
	public void setStatus(QueueTask.Status s);

	/**
	 * Returns a detailed status message for the operation. This message is
	 * included in the body of the user notification e-mail.
	 *
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the returned status detail message.
	 */
	public String getStatusDetail(String strLocale);

	/**
	 * Returns a summary status string for the operation. This summary is used
	 * as the subject of the user notification e-mail.
	 *
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the returned summary message.
	 */
	public String getStatusSummary(String strLocale);

	/**
	 * If true, then the queued task model object will be deleted from persistent
	 * storage immediately upon completion of the operation.
	 */
	public boolean isDeleteTaskImmediately();
}
