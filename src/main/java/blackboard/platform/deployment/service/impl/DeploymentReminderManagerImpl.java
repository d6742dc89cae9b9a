/*
 * Sends deployment reminder emails, either automatically for every active reminder the DAO finds
 * or on request for a list of deployment ids. Both paths meet in sendRemindersForDeployment, which
 * skips deployments that are not deployed or have no pending responses, loads the instrument and
 * hands the mailing to a background thread pool through SendReminderMail. A Success result
 * therefore means the mail task was queued, and its Future sits on the returned DeploymentReport.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableReminder;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentReminder;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.DeploymentReminderManager;
import blackboard.platform.deployment.service.DeploymentReminderResult;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentMailUtil;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Implementation of the DeploymentReminderManager.
 */
public class DeploymentReminderManagerImpl implements DeploymentReminderManager
{

  @Override
  public List<DeploymentReminderResult> sendAutomaticReminders()
  {
    Log log = LogServiceFactory.getInstance().getDefaultLog();
    List<DeploymentReminderResult> results = new ArrayList<DeploymentReminderResult>();

    DeploymentReminderDAO reminderDAO = DeploymentReminderDAO.get();
    // Which reminders count as active is decided by a database-specific external query that the
    // DAO loads.
    List<DeploymentReminder> activeReminders = reminderDAO.getActiveReminders();

    for (DeploymentReminder reminder : activeReminders)
    {
      DeploymentReminderResult singleResult;
      // Any exception, including one from loading the deployment, becomes an ExceptionEncountered
      // result with no deployment attached, so one bad reminder does not stop the rest.
      try
      {
        singleResult = sendAutomaticReminder(reminder);
      }
      catch (Exception e)
      {
        singleResult = new DeploymentReminderResult(DeploymentReminderResult.Status.ExceptionEncountered, null, e, null);
      }
      // Success reaches the default branch and is not logged.
      switch (singleResult.getStatus())
      {
      case NoPendingResponses:
        log.logWarning("No pending responses for automatic reminder " + reminder.getId());
        break;
      case NotDeployed:
        log.logWarning("Deployment is not deployed for automatic reminder " + reminder.getId());
        break;
      case FatalError:
        log.logError("Failed to send reminder " + reminder.getId());
        break;
      case ExceptionEncountered:
        log.logError("Exception encountered while processing reminder " + reminder.getId(), singleResult.getException());
        break;
      default:
        break;
      }
      results.add(singleResult);

      // Update its last sent date, even on failures
      reminder.setLastSent(Calendar.getInstance());
      // persist sits outside the try, so an exception here leaves the loop, and the remaining
      // reminders are neither processed nor stamped in this run.
      reminderDAO.persist(reminder);
    }
    return results;
  }

  /**
   * Sends an automatic reminder for a single deployment.
   * 
   * @param reminder The reminder.
   * @return The result of sending the reminder.
   */
  private DeploymentReminderResult sendAutomaticReminder(DeploymentReminder reminder)
  {
    Deployment deployment = DeploymentManagerFactory.getInstance().getDeployment(reminder.getDeploymentId());

    return sendRemindersForDeployment(deployment, reminder);
  }

  /**
   * Manual path: unlike the automatic one, it stops at the first FatalError, yet it keeps going
   * after exceptions, which are recorded with the deployment attached.
   */
  public List<DeploymentReminderResult> sendReminders(List<Id> deploymentIds, DeployableReminder reminder)
  {
    List<DeploymentReminderResult> results = new ArrayList<DeploymentReminderResult>();

    for(Id deploymentId : deploymentIds)
    {
      // Loading happens outside the try, so a failure to load a deployment escapes this method
      // instead of becoming a result.
      Deployment deployment = DeploymentManagerFactory.getInstance().getDeployment(deploymentId);
      try
      {
        DeploymentReminderResult singleResult = sendRemindersForDeployment(deployment, reminder);
        results.add(singleResult);
        if (singleResult.getStatus() == DeploymentReminderResult.Status.FatalError)
        {
          break;
        }
      }
      catch (Exception e)
      {
        results.add(new DeploymentReminderResult(DeploymentReminderResult.Status.ExceptionEncountered, deployment, e, null));
      }
    }

    return results;
  }

  /**
   * Sends reminders for a single deployment.
   * 
   * @param deployment The deployment.
   * @param reminder The reminder.
   * @return The result of sending the reminder.
   */
  private DeploymentReminderResult sendRemindersForDeployment(Deployment deployment, DeployableReminder reminder)
  {
    // Check if the deployment is deployed...
    boolean isDeployed = Deployment.Status.Deployed.equals(deployment.getStatus());

    if(!isDeployed)
    {
      // The not-deployed and no-pending cases return a count of 0 and no report, and nothing is
      // mailed.
      return new DeploymentReminderResult(DeploymentReminderResult.Status.NotDeployed, deployment, 0, null);
    }

    // Check the response count
    ResponseManager responseManager = ResponseManagerFactory.getInstance("Caliper");
    // Only responses still Pending are fetched, from the Caliper response manager; these are the
    // responses the mail is sent about.
    List<Response> responses = responseManager.getResponses(deployment.getId(), Response.Status.Pending, null);
    
    // A null list is treated the same as an empty one.
    boolean hasPendingResponses = (null != responses && responses.size() > 0);

    if(!hasPendingResponses)
    {
      return new DeploymentReminderResult(DeploymentReminderResult.Status.NoPendingResponses, deployment, 0, null);
    }
    
    // Get the instrument
    InstrumentManager im = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());
    // The instrument is found through the manager for the deployment's instrument type, using the
    // deployment's collection key.
    Instrument instrument = im.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), null);

    // Send the reminders
    DeploymentReport dr = sendReminders(deployment, instrument, responses, reminder);

    if (dr.getIsEmailNotificationAborted())
    {
      return new DeploymentReminderResult(DeploymentReminderResult.Status.FatalError, deployment, 0, dr);
    }

    // The count is the number of pending responses handed to the mail task, not a count of emails
    // delivered, since sending continues in the background.
    return new DeploymentReminderResult(DeploymentReminderResult.Status.Success, deployment, responses.size(), dr);
  }

  /**
   * Send an email to the recipients.
   * 
   * @param deployment The deployment.
   * @param instrument The instrument.
   * @param responses The responses to email the recipients about
   * @param reminder The reminder definition.
   * @return The result. DeploymentReport.getIsEmailNotificationAborted() indicates whether all
   *         notifications were successfully sent.
   */
  private static DeploymentReport sendReminders(Deployment deployment, Instrument instrument, List<Response> responses, DeployableReminder reminder)
  {
    // Guards against undeployed deployments with a localized DeploymentException, built from the
    // clp_instrument_core bundle with the deployment's name.
    if (!Deployment.Status.Deployed.equals(deployment.getStatus()))
    {
      BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      throw new DeploymentException(b.getString("deployment.reminders.undeployed.error", deployment.getName()));
    }

    // The report is the deployment's own error report; its abort flag is reset to false before the
    // mail task is queued.
    DeploymentReport deploymentReport = deployment.getErrors();

    deploymentReport.setIsEmailNotificationAborted(false);
    
    SendReminderMail worker = new SendReminderMail(deployment, instrument, responses, reminder);
    // The returned Future is stored on the report so a caller can wait for or inspect the
    // background send.
    Future<?> longRunningTask = LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(worker);
    deploymentReport.setEmailBackgroundTask(longRunningTask);

    return deploymentReport;
  }

  /**
   * Mail job run on the long-running task pool; it holds everything sendEmail needs so the work
   * can leave the calling thread.
   */
  private static class SendReminderMail implements Callable<Object>
  {
    private final Deployment _deployment;
    private final Instrument _instrument;
    private final List<Response> _responses;
    private final DeployableReminder _reminder;
    private final ConnectionManager _conMgr;

    /**
     * Opened in the constructor, on the thread that builds the job rather than in call; it stays
     * null if no connection is available, and that failure is only logged.
     */
    private Connection _con;

    public SendReminderMail(Deployment deployment, Instrument instrument, List<Response> responses, DeployableReminder reminder)
    {
      _deployment = deployment;
      _instrument = instrument;
      _responses = responses;
      _reminder = reminder;

      _conMgr = ConnectionManager.getDefaultInstance();
      try
      {
        _con = _conMgr.getConnection();
      }
      catch (ConnectionNotAvailableException e)
      {
        LogServiceFactory.getInstance().logError("Couldn't get connection", e);
      }
    }

    public Object call() throws Exception
    {
      try
      {
        // The email is sent inside a named database transaction that runs on the connection taken
        // at construction.
        _conMgr.performTransaction(new DatabaseTransaction("SendReminderMail") {
          public void run(Connection con) throws PersistenceException, ValidationException
          {
            // Sender, subject, formatted body, the contact flag and the link message all come from
            // the reminder definition.
            DeploymentMailUtil.sendEmail(_deployment, _instrument, _responses, _reminder.getFromAddress(),
              _reminder.getSubject(), _reminder.getFormattedMessage(),
              _reminder.isNotifyDeploymentContacts(), _reminder.getInstLinkMessage());
          }
        }, _con, true);

        // The deployment's error report becomes the Future's result.
        return _deployment.getErrors();
      }
      finally
      {
        // Released in finally, so the connection obtained at construction is returned whether
        // sending succeeds or throws; the release is skipped when no connection was obtained.
        if (null != _con)
        {
          _conMgr.releaseConnection(_con);
        }
      }
    }

  }
}
