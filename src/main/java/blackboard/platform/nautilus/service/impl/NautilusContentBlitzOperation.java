/*
 * Runs a queued notification blitz task. execute restores a NautilusBlitzConfig from the task's
 * serialized arguments, stamps it with the task id and hands it to the discovery manager,
 * recording the outcome in the inherited status field. getStatusSummary and getStatusDetail then
 * read that status to pick localized messages. The config field is set by execute and read by
 * logForCommandLine, which writes progress only for command-line requests.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ILogger;
import blackboard.util.ObjectSerializer;

public class NautilusContentBlitzOperation extends BaseQueuedOperation
{
    /**
     * Null until execute deserializes it, and it stays null if deserialization throws; then the
     * error path logs no course ids and skips command-line output.
     */
    private NautilusBlitzConfig _config;

    private final BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("platform");

    /**
     * Created lazily on the first command-line log and reused after that.
     */
    private ILogger _logger;

    @Override
    public String execute()
    {
        String results =  "nautilus.blitz.msg.operation.success";

        try {
            _config = (NautilusBlitzConfig) ObjectSerializer.deSerializeObject(_task.getArguments());
            String[] args = new String[]{_config.getTaskTitle()};

            logForCommandLine(_bundle.getString("platform.queuetask.notify.start.nautilus-blitz", args), false, null);
            _config.setTaskId(_task.getId().toExternalString());

            // Delegate actual work to discovery
            InternalDiscoveryManagerFactory.getInstance().processNotificationBlitz(_config);

            logForCommandLine(_bundle.getString("platform.queuetask.notify.message.nautilus-blitz", args), false, null);
            _status = QueueTask.Status.COMPLETE;
        }
        catch(Exception e) {
            // Any exception, including a failed deserialization, ends here; the task still reaches
            // a completed status, only flagged with errors.
            NautilusToolbox.logError("Error in processing Blitz for: "
                    + (_config != null ? _config.getAllCourseIds() : null), e);
            results = "nautilus.blitz.msg.operation.error";
            _status = QueueTask.Status.COMPLETE_ERRORS;
            logForCommandLine(_bundle.getString("platform.queuetask.notify.subject.failed.nautilus-blitz"), true,
                    e);

        }
        // The result is a message key with a nautilus| prefix, e.g.
        // nautilus|nautilus.blitz.msg.operation.error after a failure.
        return "nautilus|" + results;
    }

    private void logForCommandLine(String message, boolean error, Exception exception)
    {
        if(_config != null && _config.getIsCommandLineRequest()) {
            if (null == _logger) {
                // Prefers the logger supplied through the config; NautilusToolbox is the fallback,
                // and it writes to the shared nautilus log.
                if (_config.getLoggerFactory() != null) {
                    _logger = _config.getLoggerFactory().getLogger();
                }
                if (null == _logger) {
                    _logger = new NautilusToolbox();
                }
            }
            if (!error) {
                _logger.logMsg(message);
            }
            else {
                _logger.logErr(message, exception);
            }
        }
    }

    @Override
    public String getStatusSummary(String strLocale) {
        String message = null;
        // COMPLETE and COMPLETE_ERRORS both select the non-failed subject; only other status
        // values get the failed subject.
        if (_status == QueueTask.Status.COMPLETE || _status == QueueTask.Status.COMPLETE_ERRORS) {
            message = buildString(strLocale, "platform", "platform.queuetask.notify.subject.nautilus-blitz");
        }
        else {
            message = buildString(strLocale, "platform", "platform.queuetask.notify.subject.failed.nautilus-blitz");
        }
        return message;
    }

    @Override
    public String getStatusDetail(String strLocale)
    {
        String title = _task.getTitle(strLocale);
        String result = "";
        if (_status == QueueTask.Status.COMPLETE || _status == QueueTask.Status.COMPLETE_ERRORS) {
            result = buildString(strLocale, "platform", "platform.queuetask.notify.message.nautilus-blitz", new Object[] {title});
        }
        else {
            result = buildString(strLocale, "platform", "platform.queuetask.notify.message.failed.nautilus-blitz", new Object[] {title});
        }
        return result;
    }
}
