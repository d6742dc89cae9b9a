/*
 * Runs the removal of an LMS integration as a background queue task. The task's argument string is
 * decoded into TaskArgs, the integration is loaded for its display name, and the removal is handed
 * to the extended integration manager with the chosen user and course options. If removal fails,
 * the integration's delete-pending flag is cleared again and the failure surfaces in execute.
 * execute is the single entry point, and it fills both fields before the private helpers read
 * them.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationCourses;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationUsers;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask.Status;

/**
 * Queued operation to handle the administrative task of removing an LMS integration.
 * This queued operation manages its task accordingly to the provided arguments for the
 * task, by using details encapsulated in 'TaskArgs'.
 * 
 */
public class QueuedRemoveIntegrationOperation extends BaseQueuedOperation
{
  /**
   * Filled at the start of execute; performOperation reads it, so it is only valid after decoding
   * succeeds.
   */
  private TaskArgs _taskArgs;
  /**
   * Loaded before removal so prepareResponse can still show the integration's long name once the
   * integration is gone.
   */
  private LmsIntegration _lmsIntegration;

  /**
   * Immutable carrier for the three task inputs, convertible to and from the space-separated
   * argument string stored on the queue task.
   */
  public static class TaskArgs
  {
    private final Id _integrationId;
    private final RemoveIntegrationUsers _usersOption;
    private final RemoveIntegrationCourses _coursesOption;

    public TaskArgs(Id integrationId, RemoveIntegrationUsers usersOption, RemoveIntegrationCourses coursesOption)
    {
      _integrationId = integrationId;
      _usersOption = usersOption;
      _coursesOption = coursesOption;
    }

    public Id getIntegrationId()
    {
      return _integrationId;
    }

    public RemoveIntegrationUsers getUsersOption()
    {
      return _usersOption;
    }

    public RemoveIntegrationCourses getCoursesOption()
    {
      return _coursesOption;
    }

    /**
     * Produces "<externalId> <usersOptionName> <coursesOptionName>", the exact three-token layout
     * decodeArgs expects; a null field here throws a NullPointerException.
     */
    public String getEncodedArgs()
    {
      StringBuilder result = new StringBuilder();

      result.append(_integrationId.toExternalString());
      result.append(' ').append(_usersOption.name());
      result.append(' ').append(_coursesOption.name());

      return result.toString();
    }

    static TaskArgs decodeArgs(String encodedArgs) throws PersistenceException
    {
      // Any run of whitespace separates tokens. Fewer than three tokens throws
      // ArrayIndexOutOfBoundsException, and an unknown option name makes valueOf throw
      // IllegalArgumentException; execute catches both.
      String[] parts = encodedArgs.split("\\s+");

      Id integrationId = Id.generateId(LmsIntegration.DATA_TYPE, parts[0]);
      RemoveIntegrationUsers usersOption = RemoveIntegrationUsers.valueOf(parts[1]);
      RemoveIntegrationCourses coursesOption = RemoveIntegrationCourses.valueOf(parts[2]);

      return new TaskArgs( integrationId, usersOption, coursesOption);
    }
  }

  @Override
  public String execute()
  {
    try
    {
      // Decoding must come first because the integration id used by the next line comes from the
      // arguments.
      _taskArgs = TaskArgs.decodeArgs(_task.getArguments());
      _lmsIntegration = LmsIntegrationManagerFactory.getInstance().getIntegrationById(_taskArgs.getIntegrationId());

      // performOperation either returns COMPLETE or throws, so on this path the response always
      // carries the success message.
      _status = performOperation();
      return prepareResponse();
    }
    catch (Throwable e)
    {
      // Any failure, including bad arguments or a missing integration, ends here. The logged text
      // carries only the task, not the exception.
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task);
      _status = Status.COMPLETE_ERRORS;
      StringBuilder results = new StringBuilder();
      // Error results use a "bundle|key|detail" layout, here the integration bundle, the exception
      // message key and the exception's message.
      results.append("integration|delete.operation.exception.msg|").append(e.getMessage());
      return results.toString();
    }

  }

  @Override
  public String getStatusDetail(String locale)
  {
    return LocalizationUtil.getBundleString("integration", "delete.notification.email.details", locale);
  }

  @Override
  public String getStatusSummary(String locale)
  {
    return LocalizationUtil.getBundleString("integration", "delete.notification.email.subject", locale);
  }

  /**
   * Performs the removal through the extended manager and maps success to COMPLETE. Every failure
   * is rethrown wrapped in IntegrationException after the delete-pending flag is reset.
   */
  private Status performOperation() throws Exception
  {
    Id integrationId = _taskArgs.getIntegrationId();

    try
    {
      LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory.getInstance();
      lmsIntMgr.removeIntegration(_taskArgs.getIntegrationId(), _taskArgs.getUsersOption(), _taskArgs.getCoursesOption());
    }
    catch (Throwable e)
    {
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task, e);
      //set the delete pending flag to false again as the delete did not go through.
      setDeletePendingFlag(integrationId, false);
      throw new IntegrationException(e);
    }

    return Status.COMPLETE;
  }
  
  private String prepareResponse()
  {
    StringBuilder results = new StringBuilder();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("integration");

    // Chooses the success or failure message key by the final status; both take the integration's
    // long name as their single argument.
    if (Status.COMPLETE==_status)
    {
      results.append(bundle.getString("delete.operation.success.msg", _lmsIntegration.getLongName()));
      results.append("\r\n");
    }
    else
    {
      results.append(bundle.getString("delete.operation.failure.msg", _lmsIntegration.getLongName()));
      results.append("\r\n");
    }

    return results.toString();
  }
  
  /**
   * Set the deletePending flag on the integration.
   * This method must only be used in case of an exception to rollback the deletePending status as a delete did not go through.
   */
  private void setDeletePendingFlag(Id integrationId, boolean deletePending) throws Exception
  {
    // Reloads the integration rather than using _lmsIntegration, so the edit applies to its
    // current stored state.
    LmsIntegrationManagerEx integrationMgr = LmsIntegrationManagerExFactory.getInstance();

    LmsIntegration integration = integrationMgr.getIntegrationById(integrationId);
    integration.setDeletePending(deletePending);
    integrationMgr.editIntegration(integration);
  }
}
