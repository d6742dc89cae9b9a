/*
 * Converts imported LMS users as a background queue task. The task's argument string names a mode,
 * and getUsersForConversion expands it into a set of user names. Those names go to the user
 * integration manager in one call, and the per-user results are split into successes and failures.
 * execute then builds a localized CRLF-separated report from the two lists.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Queued operation to handle the administrative task of converting users.
 * 
 * There are two operations available under this queued operation: 1. To convert all imported users associated with the
 * LMS integration; or alternatively 2. To convert only specific imported users given by user name.
 */
public class QueuedUserConversionOperation extends BaseQueuedOperation
{
  /**
   * Conversion user modes.
   */
  public static final String MODE_SOME_USERS = "mode.some.users";
  /**
   * Tokens recognised as the first word of the task arguments; only MODE_ALL_USERS is compared, so
   * any other first word selects the named-users path.
   */
  public static final String MODE_ALL_USERS = "mode.all.users";


  @Override
  public String execute()
  {
    StringBuilder results = new StringBuilder();
    try
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("integration");
      String args = _task.getArguments();

      // Duplicate names collapse because the set is a HashSet, so each user is converted at most
      // once.
      Set<String> userNameList = getUsersForConversion(args);

      Set<LmsUserConversionResult> lmsResults =
          UserIntegrationManagerExFactory.getInstance().convertUsers(userNameList, IntegrationUtils.getIntegrationLog(), true);

      List<LmsUserConversionResult> successfulConversions = new ArrayList<LmsUserConversionResult>();
      List<LmsUserConversionResult> failedConversions = new ArrayList<LmsUserConversionResult>();
      // Results are partitioned by isConverted so each group can be listed under its own heading.
      for (LmsUserConversionResult result : lmsResults)
      {
        if (result.isConverted())
        {
          successfulConversions.add(result);
        }
        else
        {
          failedConversions.add(result);
        }
      }

      if (successfulConversions.size() > 0)
      {
        // The success section is written only when at least one user converted, so an empty result
        // set produces an empty report with COMPLETE status.
        results.append(bundle.getString("action.conversion.success.msg"));
        results.append("\r\n");
        for (LmsUserConversionResult result : successfulConversions)
        {
          results.append("- ");
          results.append(bundle.getString("action.success.msg", result.getUserName()));
          results.append("\r\n");
        }
      }

      if (failedConversions.size() > 0)
      {
        // A blank line separates the failure section from a preceding success section; when there
        // were no successes the failure heading starts the report.
        if (results.length() > 0)
          results.append("\r\n");
        results.append(bundle.getString("action.conversion.failure.msg"));
        results.append("\r\n");
        for (LmsUserConversionResult result : failedConversions)
        {
          results.append("- ");
          // Each failure line carries both the user name and the conversion's log message.
          results.append(bundle.getString("action.failure.msg", result.getUserName(), result.getLogMessage()));
          results.append("\r\n");
        }
      }

      _status = Status.COMPLETE;
    }
    catch (Throwable e)
    {
      // Tokenizing errors, unknown users and conversion failures all land here, and the partial
      // report is discarded in favour of a "bundle|key|detail" error string.
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task);
      _status = Status.COMPLETE_ERRORS;
      results = new StringBuilder();
      results.append("integration|action.conversion.operation.failure.msg|").append(e.getMessage());
    }
    return results.toString();
  }

  /**
   * Examples: "mode.all.users 42" loads every user owned by integration 42, while "mode.some.users
   * userA userB" yields {userA, userB}. Empty arguments make nextToken throw
   * NoSuchElementException.
   */
  private Set<String> getUsersForConversion(String args) throws PersistenceException, KeyNotFoundException
  {
    StringTokenizer tkn = new StringTokenizer(args, " ", false);
    Set<String> userNameList = new HashSet<String>();

    // should have mode as first element, and user names or lms key for other element...
    String mode = tkn.nextToken();
    if (mode.equalsIgnoreCase(MODE_ALL_USERS))
    {
      // Only the second token is read as the integration's primary key; any further tokens are
      // ignored.
      String pkId = tkn.nextToken();
      Id lmsId = Id.generateId(LmsIntegration.DATA_TYPE, pkId);

      List<Id> usrIdList = UserLmsIntegrationDbLoader.Default.getInstance().getAllUsersOwnedByIntegration(lmsId);
      for (Id usrId : usrIdList)
      {
        // Each owned user is loaded by id to get the user name; a missing user throws and aborts
        // the whole task.
        userNameList.add(UserDbLoader.Default.getInstance().loadById(usrId).getUserName());
      }
    }
    else
    {
      // In this path every remaining token is taken as a user name, so the mode word itself is
      // never added.
      while (tkn.hasMoreTokens())
      {
        userNameList.add(tkn.nextToken());
      }
    }

    return userNameList;
  }

  @Override
  public String getStatusDetail(String locale)
  {
    return LocalizationUtil.getBundleString("integration", "conversion.notification.email.details", locale);
  }

  @Override
  public String getStatusSummary(String locale)
  {
    return LocalizationUtil.getBundleString("integration", "conversion.notification.email.subject", locale);
  }
}
