/*
 * Mutable record of a deployment's outcome. It holds status flags, recipient lists split by
 * result, a total recipient count and a handle to a background email task. For an anonymous
 * deployment, the success, failed-address and failed-recipient adders store a fixed placeholder
 * instead of the value, so counts stay right but identities are not kept. Getters return the
 * internal lists themselves, so callers see and can change live contents.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.platform.deployment.Deployment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class DeploymentReport
{
   /**
    * Placeholder stored in place of addresses or names when the deployment is anonymous.
    */
   private static final String ANONYMOUS_NO_ADDRESS  = "anonymous";

   /**
    * Once set, sendEmail stops its per-response loop and skips the contact summary.
    */
   private boolean _isEmailNotificationAborted;
   private boolean _isSuccessfulDeployment;
   private boolean _isSuccessfulSystemAnnouncement;

   /**
    * There is no adder for this list; callers fill it through the list returned by
    * getSuccessfulCourseOrgNames.
    */
   private final List<String> _successfulCourseOrgNames = new ArrayList<String>();
   private final List<String> _failedRecipients = new ArrayList<String> ();
   private final List<String> _failedEmailAddresses = new ArrayList<String> ();
   // used for displaying the email addresses a deployment have issues emailing out even if it partially worked
   private final List<String> _invalidEmailAddresses = new ArrayList<String> ();
   private final List<String> _successEmailAddresses = new ArrayList<String> ();
   private int _totalRecipients;
   /**
    * Fixed at construction from the deployment, so a later change to the deployment's anonymity
    * does not affect this report.
    */
   private final boolean _isAnonymous;
   private Future<?> _emailBackgroundTask;

   public DeploymentReport(Deployment deployment)
   {
      _isAnonymous = deployment.getIsAnonymous();
   }

   public boolean getIsSuccessfulDeployment()
   {
      return _isSuccessfulDeployment;
   }

   public void setIsSuccessfulDeployment(boolean isSuccess)
   {
      _isSuccessfulDeployment = isSuccess;
   }

   public List<String> getFailedEmailAddresses()
   {
      return _failedEmailAddresses;
   }

   public void addFailedEmailAddress(String emailAddress)
   {
      if(_isAnonymous)
      {
          _failedEmailAddresses.add(ANONYMOUS_NO_ADDRESS);
      }
      else
      {
          _failedEmailAddresses.add(emailAddress);
      }
   }

   public List<String> getSuccessEmailAddresses()
   {
      return _successEmailAddresses;
   }

   /**
    * Includes anonymous placeholders, so the count is right even when addresses are hidden.
    */
   public int getSuccessfulEmailCount()
   {
       return _successEmailAddresses.size();
   }

   public void addSuccessEmailAddress(String emailAddress)
   {
      if(_isAnonymous)
      {
          _successEmailAddresses.add(ANONYMOUS_NO_ADDRESS);
      }
      else
      {
         _successEmailAddresses.add(emailAddress);
      }
   }

   public List<String> getFailedRecipients()
   {
      return _failedRecipients;
   }

   public void addFailedRecipient(String recipient)
   {
      if(_isAnonymous)
      {
          _failedRecipients.add(ANONYMOUS_NO_ADDRESS);
      }
      else
      {
          _failedRecipients.add(recipient);
      }
   }

   public List<String> getInvalidEmailAddresses()
   {
      return _invalidEmailAddresses;
   }

   /**
    * Unlike the other three adders, this stores the address as given, even on anonymous
    * deployments.
    */
   public void addInvalidEmailAddress(String emailAddress)
   {
      _invalidEmailAddresses.add(emailAddress);
   }

   /**
    * Example: 2 failed sends, 1 recipient without an address and 1 invalid address give 4.
    * Successes and skipped Received responses are not counted.
    */
   public int getFailedNotificationsCount()
   {
      return _failedEmailAddresses.size()
            + _failedRecipients.size()
            + _invalidEmailAddresses.size();
   }

   public List<String> getSuccessfulCourseOrgNames()
   {
      return _successfulCourseOrgNames;
   }

   public boolean getIsEmailNotificationAborted()
   {
      return _isEmailNotificationAborted;
   }

   public void setIsEmailNotificationAborted(boolean isEmailNotificationAborted)
   {
      _isEmailNotificationAborted = isEmailNotificationAborted;
   }

   public boolean getIsSuccessfulSystemAnnouncement()
   {
      return _isSuccessfulSystemAnnouncement;
   }

   public void setIsSuccessfulSystemAnnouncement(boolean isSuccess)
   {
      _isSuccessfulSystemAnnouncement = isSuccess;
   }

   /**
    * Set by callers rather than derived from the lists, so it need not equal the sum of the list
    * sizes.
    */
   public int getTotalRecipients()
   {
      return _totalRecipients;
   }

   public void setTotalRecipients(int totalRecipients)
   {
      _totalRecipients = totalRecipients;
   }

   public boolean isAnonymous()
   {
      return _isAnonymous;
   }

   /**
    * Keeps the Future of an email task so a holder of this report can check or wait on it.
    */
   public void setEmailBackgroundTask(Future<?> emailBackgroundTask)
   {
      _emailBackgroundTask = emailBackgroundTask;
   }

   public Future<?> getEmailBackgroundTask()
   {
      return _emailBackgroundTask;
   }
}
