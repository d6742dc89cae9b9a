/*
 * Sends deployment emails to the contact behind each response and records every outcome in the
 * deployment's DeploymentReport. deployToEmail insists on the deployment's own sender and then
 * hands off to sendEmail. sendEmail falls back to the configured admin address and attaches
 * deployment and instrument resolvers to the context. It then runs sendResponseEmail for each
 * response until the report is marked aborted. It can then hand a DeploymentReminderNotification
 * to sendNotification, whose body reads the report through the same deployment.getErrors()
 * accessor. sendRawEmail builds and sends one BbMail and is shared with DeploymentNotification.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.DeploymentUrlManagerFactory;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.util.DeploymentResolver;
import blackboard.platform.deployment.util.MessageDisplayUtil;
import blackboard.platform.email.AddressUtil;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.resolver.InstrumentResolver;
import blackboard.util.resolver.Resolver;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;

/**
 * A utility class for DeploymentManager
 *
 */
   public class DeploymentMailUtil
   {
      /**
       * Bb property key holding the fallback sender address, read by getDefaultFromEmailAddress.
       */
      private static final String BB_ADMIN_EMAIL_KEY = "bbconfig.admin.email";

      /**
       * Sends email to deployed contacts
       */
      public static DeploymentReport deployToEmail(Deployment deployment, Instrument instrument, List<Response> responses)
      {
         // sendEmail would fall back to the admin address, but this path rejects a deployment with
         // no sender of its own. It throws the unchecked DeploymentException instead of returning
         // a report.
         if (StringUtil.isEmpty(deployment.getEmailFrom()))
            throw new DeploymentException("From address not available. Cannot deploy to email.");

         String subject = deployment.getEmailSubject();
         String fromEmailAddress = deployment.getEmailFrom();
         String message = deployment.getEmailMessage();

         // Passes false for notifyDeploymentContacts, so no summary email goes to the deployment
         // contacts on this path.
         return sendEmail(deployment, instrument, responses, fromEmailAddress, subject, message, false, deployment.getEmailInstLinkMessage());
      }

      /**
       * Returns the deployment's report after adding per-recipient results. A null or empty
       * responses list returns it untouched, and no sender check is made. A sender that is still
       * invalid after the fallback marks the report aborted before any email is attempted.
       */
      public static DeploymentReport sendEmail(Deployment deployment, Instrument instrument, List<Response> responses, String fromEmailAddress, String subject, String messageTemplate, boolean notifyDeploymentContacts, String instrumentLinkText)
      {
         // The report comes from the deployment itself, so results pile into whatever report that
         // deployment holds, and the caller gets that same object back.
         DeploymentReport errors = deployment.getErrors();

         if (null != responses && !responses.isEmpty())
         {
            if (StringUtil.isEmpty(fromEmailAddress))
               fromEmailAddress = getDefaultFromEmailAddress();

            // The check runs after the fallback, so an admin address that fails validation also
            // aborts the whole batch.
            if (!AddressUtil.isValidAddress(fromEmailAddress))
            {
               errors.setIsEmailNotificationAborted(true);
               return errors;
            }

            // Both resolvers are attached to the context before the loop, so they are in place
            // while each response's subject and message are built.
            DeploymentResolver deploymentResolver = new DeploymentResolver(deployment);
            Resolver.attachResolverToContext(deploymentResolver);
            InstrumentResolver instrumentResolver = new InstrumentResolver(instrument, deployment.getContextId());
            Resolver.attachResolverToContext(instrumentResolver);

            for (Response response : responses)
            {
               sendResponseEmail(deployment, fromEmailAddress, subject, messageTemplate, errors, response, instrumentLinkText);
               // sendResponseEmail sets the abort flag on provider or authentication failures.
               // Breaking here leaves the remaining responses neither sent nor recorded.
               if (errors.getIsEmailNotificationAborted())
                  break;
            }

            // The summary goes out only after a loop that ran to the end, so it reports every
            // response's outcome.
            if (notifyDeploymentContacts && !errors.getIsEmailNotificationAborted())
            {
               DeploymentReminderNotification notification = new DeploymentReminderNotification(deployment, subject, messageTemplate, instrumentLinkText);
               sendNotification(notification);
            }
         }

         return errors;
      }

      /**
       * Also used by DeploymentNotification.getFromAddress, so both email paths share the same
       * fallback sender.
       */
      protected static String getDefaultFromEmailAddress()
      {
         return ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(BB_ADMIN_EMAIL_KEY);
      }

      /**
       * Each response ends in at most one report list. A Received response gets no entry, a
       * missing address goes to failed recipients and a malformed address to invalid addresses. A
       * send attempt goes to successes or failed addresses.
       */
      private static void sendResponseEmail(Deployment deployment, String fromEmailAddress, String subject, String messageTemplate, DeploymentReport errors, Response response, String instrumentLinkText)
      {
         // contacts who have already submitted the instrument link a follow-up email should not
         // be sent out on any deployment methods
         boolean skipEmail = response.getStatus().equals(Response.Status.Received);
         if (skipEmail)
            return;

         String emailAddress = response.getEmailAddress();
         if (StringUtil.isEmpty(emailAddress))
         {
            // With no address to report, the person's name is recorded instead.
            errors.addFailedRecipient(response.getPersonName());
            return;
         }

         if (!AddressUtil.isValidAddress(emailAddress))
         {
            errors.addInvalidEmailAddress(emailAddress);
            return;
         }

         DeploymentUrlManager depUrlMgr = DeploymentUrlManagerFactory.getInstance();
         final String url = depUrlMgr.getEmailUrl(deployment, response);

         // Reassigning the parameter only changes this call's copy, so the caller's subject
         // template stays unresolved for the next response.
         subject = MessageDisplayUtil.displayTitle(subject, deployment, response);
         String message = MessageDisplayUtil.displayMessage(messageTemplate, instrumentLinkText, url, deployment, response);

         String emailPersonName = (response.getPersonName() == null ? "" : " (" + response.getPersonName() + ")");
         final String formattedEmailAddress = emailAddress + emailPersonName;

         try
         {
            sendRawEmail(fromEmailAddress, emailAddress, subject, message);
            errors.addSuccessEmailAddress(formattedEmailAddress);
         }
         catch (Exception e)
         {
            // The failed address is recorded before classifying the exception, so every failed
            // send is counted, whatever its cause.
            errors.addFailedEmailAddress(formattedEmailAddress);
            // A missing provider or failed authentication aborts the remaining sends.
            // ValidationException is recorded but not logged, and any other exception is logged.
            if (e instanceof NoSuchProviderException || e instanceof AuthenticationFailedException)
            {
               errors.setIsEmailNotificationAborted(true);
            }
            else if (!(e instanceof ValidationException))
            {
               LogServiceFactory.getInstance().logError("Could not send an email for deployment " + deployment.getId(), e);
            }

         }
      }

      /**
       * Sends exactly one message and lets all exceptions propagate. sendResponseEmail catches and
       * classifies them, while DeploymentNotification.send passes them on to sendNotification.
       */
      protected static void sendRawEmail(String fromEmailAddress, String toEmailAddress, String subject, String message) throws UnsupportedEncodingException, MessagingException, ValidationException
      {
         BbMail mail = BbMailManagerFactory.getInstance().createMessage();

         mail.doNotBccSender();
         mail.setTo(toEmailAddress);
         mail.setFrom(fromEmailAddress);
         mail.setSubject(subject);
         mail.setBody(message);
         mail.send();
      }

      /**
       * Any exception from send is logged and swallowed, so the caller never sees a notification
       * failure. Contacts after the failing one are not emailed.
       */
      public static void sendNotification(DeploymentNotification notification)
      {
         try
         {
            notification.send();
         }
         catch(Exception e)
         {
            LogServiceFactory.getInstance().logError("Unexpected exception while sending notifications", e);
         }
      }
   }
