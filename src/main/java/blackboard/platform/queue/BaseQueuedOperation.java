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
public abstract class BaseQueuedOperation implements QueuedOperation {
	/** A reference to the QueuedTask associated with this operation. */
	protected QueueTask _task;
	
	/** The status to be entered for this task once the operation is completed. */
	protected QueueTask.Status _status = QueueTask.Status.DEFAULT;
	
	/**
	 * Stores the task for subclasses; the manager calls this once, right after creating the
	 * operation and before execute().
	 */
	@Override
	public void init(QueueTask task) { _task = task; }

	/**
	 * Stays DEFAULT unless a subclass calls setStatus(); the manager copies this value onto the
	 * task after execute() returns normally.
	 */
	public QueueTask.Status getStatus() { return _status; }
	public void setStatus(QueueTask.Status s) { _status = s; }

	/**
	 * Empty detail and summary by default, so the notification e-mail gets an empty subject and
	 * status section unless a subclass overrides these.
	 */
	public String getStatusDetail(String strLocale) { return ""; }
	public String getStatusSummary(String strLocale) { return ""; }

	/**
	 * False keeps the task row after completion, so its final status and results are persisted and
	 * the initiator is notified.
	 */
	public boolean isDeleteTaskImmediately() { return false; }

	/**
	 * Convenience shortcut to build localized string messages.
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the localized message.
	 * @param strBundle The name of the localized message bundle to extract
	 * string from.
	 * @param strKey The extracted string identifier.
	 * @return The localized string.
	 */
	protected String buildString(String strLocale, String strBundle, String strKey) {
		// Resolves strKey in the named bundle for strLocale through the manager's shared helper.
		return QueuedTaskManager.buildString(strLocale, strBundle, strKey);
	}

	/**
	 * Convenience shortcut to build localized string messages.
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the localized message.
	 * @param strBundle The name of the localized message bundle to extract
	 * string from.
	 * @param strKey The extracted string identifier.
	 * @param objArrayArgs An array of the arguments to be inserted into the
	 * identified localized string.
	 * @return The localized string.
	 */
	protected String buildString(String strLocale, String strBundle, String strKey, Object[] objArrayArgs) {
		// Same lookup as above, with objArrayArgs substituted into the localized pattern.
		return QueuedTaskManager.buildString(strLocale, strBundle, strKey, objArrayArgs);
	}
}
