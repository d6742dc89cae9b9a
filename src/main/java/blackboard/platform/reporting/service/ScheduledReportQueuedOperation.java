/*
 * Runs one queued scheduled-report task. Outside the report scheduler's execution window it marks
 * the task incomplete and does no work. Otherwise it parses the task's argument string into a
 * report Id, loads that report and hands the Id to the scheduler. Each path sets a queue status
 * and returns a message key prefixed with its bundle name.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.Report;
import blackboard.util.ExceptionUtil;

public class ScheduledReportQueuedOperation extends BaseQueuedOperation
{

  @Override
  public String execute()
  {
    // Outside the window the task is left INCOMPLETE rather than finished, so it is not marked
    // done.
    if (!ReportScheduler.ExecutionWindow.isNowInWindow())
    {
      setStatus(QueueTask.Status.INCOMPLETE);
      return "reporting|scheduled.execute.not.in.window";
    }

    try
    {
      String reportIdStr = _task.getArguments();
      Id id = Id.generateId(Report.DATA_TYPE, reportIdStr);
      // Loading first lets a missing report fail before the scheduler runs; the catch below turns
      // a root-cause KeyNotFoundException into a not-found result without logging an error.
      ReportManagerFactory.getInstance().loadById(id);
      ReportSchedulerFactory.getInstance().execute(id);

      setStatus(QueueTask.Status.COMPLETE);
      return "reporting|queued.task.execute.successful";
    }
    catch (Exception e)
    {
      if (ExceptionUtil.getRootCause(e) instanceof KeyNotFoundException)
      {
        setStatus(QueueTask.Status.COMPLETE_ERRORS);
        return "reporting|queued.task.report.not.found";
      }
      else
      {
        // Any other failure is logged with a localized message and reported with the exception
        // text appended to the key.
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
        String message = bundle.getString("queued.task.execute.failure", e.getMessage());
        LogServiceFactory.getInstance().logError(message, e);
        setStatus(QueueTask.Status.COMPLETE_ERRORS);
        return "reporting|queued.task.execute.failure|" + e.getMessage();
      }
    }
  }

}
