/*
 * Periodically turns pending reports into queue tasks. It loads the pending reports, sorts them by
 * scheduled date, and adds one SCHEDULED_REPORT task per report. Each task's argument is the
 * report's external Id string, which the queued operation later parses back into an Id. A failure
 * to add one task is logged and that report skipped, while any other failure ends the run with a
 * single logged error.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.Report;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queues report tasks using the QueuedTaskManager.
 */
public class ScheduledReportQueuingTask extends SingletonTimerTask
{

  private static final String LOCK_ID = "bb.scheduled.report.queuer";

  /**
   * Constructor.
   */
  public ScheduledReportQueuingTask()
  {
    // Lock name handed to the singleton timer task base.
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    try
    {
      ReportManager mgr = ReportManagerFactory.getInstance();
      List<Report> reports = mgr.loadPendingReports();

      // Earliest scheduled reports are queued first; a null scheduled date makes compareTo throw,
      // which ends the whole run through the outer catch.
      Collections.sort(reports, new ScheduledDateComparator());

      QueuedTaskManager qtMgr = QueuedTaskManagerFactory.getInstance();
      for (Report report : reports)
      {
        QueueTask task = new QueueTask();
        task.setType(QueueTask.Type.SCHEDULED_REPORT);
        String title = "reporting|queued.task.title|" + report.getName();
        // The title is a bundle key with the report name appended, cut to at most 255 characters.
        task.setTitle(StringUtil.truncate(title, 255));
        task.setArguments(report.getId().toExternalString());

        try
        {
          // A persistence failure here is logged for this report only and the loop goes on to the
          // next report.
          qtMgr.addTask(task);
        }
        catch (PersistenceException pe)
        {
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
          String message = bundle.getString("queued.task.queue.report.failure", report.getName());
          LogServiceFactory.getInstance().logError(message, pe);
        }
      }
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      String message = bundle.getString("queued.task.failure");
      LogServiceFactory.getInstance().logError(message, e);
    }
  }

  private static class ScheduledDateComparator implements Comparator<Report>
  {
    @Override
    public int compare(Report r1, Report r2)
    {
      return r1.getDateScheduled().compareTo(r2.getDateScheduled());
    }
  }

}
