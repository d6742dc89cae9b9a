/*
 * Builds the summary email sent to deployment contacts after responses are emailed. The body holds
 * a header and the resolved message template, followed by sections for successful, failed and
 * address-less recipients taken from the deployment's report. Each contact sees either full lists
 * or only counts, depending on the deployment's anonymity and that contact's entitlement.
 * ConfirmationSection supplies the bundle key for each section in each form.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;
import blackboard.platform.deployment.util.MessageDisplayUtil;
import blackboard.platform.deployment.util.VariableContext;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.util.List;

public class DeploymentReminderNotification extends DeploymentNotification
{
    /**
     * Unresolved template, subject and link text as passed in; they are resolved only when the
     * subject and body are built.
     */
    private final String _messageTemplate;
    private final String _subject;
    private final String _instrumentLinkText;

    public DeploymentReminderNotification(Deployment deployment, String subject, String messageTemplate, String instrumentLinkText)
    {
        super(deployment);

        _subject = subject;
        _messageTemplate = messageTemplate;
        _instrumentLinkText = instrumentLinkText;
    }

    @Override
    protected String getBody(DeploymentContact contact) throws PersistenceException
    {
        // The report is read when the body is built. Called from sendEmail after the loop, it
        // reflects every recorded outcome.
        DeploymentReport errors = _deployment.getErrors();
        VariableContext variableContext = new VariableContext(_deployment, null);
        // The instrument link is added to the template first, so resolution can fill it in with
        // the given link text.
        String message = MessageDisplayUtil.addInstrumentLinkToMessage(_messageTemplate);
        String resolvedMessage = variableContext.resolveVariablesForPreview(message, _instrumentLinkText);

        // Only these three lists are summarized; the report's invalid-address list is not shown.
        List<String> successEmailAddresses = errors.getSuccessEmailAddresses();
        List<String> failedEmailAddresses = errors.getFailedEmailAddresses();
        List<String> failedRecipients = errors.getFailedRecipients();

        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");

        // Decided per contact, so one contact may get full address lists while another gets only
        // counts.
        boolean hideEmailAddresses = hideEmailAddresses(contact.getUser());

        String successfulEmails = buildConfirmationEmailSection(bundle, ConfirmationSection.Success,    hideEmailAddresses, successEmailAddresses);
        String failedEmails =     buildConfirmationEmailSection(bundle, ConfirmationSection.Failure,    hideEmailAddresses, failedEmailAddresses);
        String usersWithoutEmail= buildConfirmationEmailSection(bundle, ConfirmationSection.NoEmailAddress, hideEmailAddresses,  failedRecipients);

        StringBuilder confirmationMessage = new StringBuilder();
        confirmationMessage.append(bundle.getString("deployment.reminder.notification.header"));
        confirmationMessage.append("\n\n");
        confirmationMessage.append(resolvedMessage);
        confirmationMessage.append("\n\n");

        // Sections are appended only when non-empty, so an empty section adds neither text nor its
        // trailing newline. Example: header, blank line, message, blank line, then the success
        // section followed by a newline.
        if(StringUtil.notEmpty(successfulEmails))
        {
            confirmationMessage.append(successfulEmails);
            confirmationMessage.append("\n");
        }

        if(StringUtil.notEmpty(failedEmails))
        {
            confirmationMessage.append(failedEmails);
            confirmationMessage.append("\n");
        }

        if(StringUtil.notEmpty(usersWithoutEmail))
        {
            confirmationMessage.append(usersWithoutEmail);
            confirmationMessage.append("\n");
        }

        return confirmationMessage.toString();
    }

    @Override
    protected String getSubject()
    {
        // The subject is resolved with null link text, while the body passes the real link text.
        VariableContext variableContext = new VariableContext(_deployment, null);
        return variableContext.resolveVariablesForPreview(_subject, null);
    }

    protected static String buildConfirmationEmailSection(BbResourceBundle bundle, ConfirmationSection rowType, boolean hideEmailAddresses, List<String> emailAddresses)
    {
        int rowCount = emailAddresses.size();

        if (rowCount == 0)
        {
            return "";
        }

        if(hideEmailAddresses)
        {
            return bundle.getString(rowType.getAnonymousKey(), Integer.toString(rowCount));
        }

        StringBuilder result = new StringBuilder();

        result.append(bundle.getString(rowType.getDisplayAddressesKey()));
        result.append("\n");

        for(String address : emailAddresses)
        {
            result.append("  ").append(address).append("\n");
        }

        return result.toString();
    }

    /**
     * Anonymous deployments hide addresses from everyone. Otherwise addresses are shown only to
     * users holding the VIEW entitlement checked here.
     */
    protected boolean hideEmailAddresses(User user)
    {
        if (_deployment.getIsAnonymous())
        {
            return true;
        }

        Entitlement entitlement = new Entitlement("caliper.list_def_mgmt.VIEW");

        if(SecurityUtil.userHasEntitlement(user, null, entitlement))
        {
            return false;
        }

        return true;
    }

    /**
     * Pairs a count key, used when addresses are hidden, with a list key, used when they are
     * shown, for each summary section.
     */
    protected enum ConfirmationSection
    {
        Success("deployment.reminder.notification.success.count", "deployment.reminder.notification.success.list"),
        Failure("deployment.reminder.notification.failure.count", "deployment.reminder.notification.failure.list"),
        NoEmailAddress("deployment.reminder.notification.no.email.address.count", "deployment.reminder.notification.no.email.address.list");

        private final String _anonymousKey;
        private final String _showAllKey;

        ConfirmationSection(String anonymousKey, String showAllKey)
        {
            _anonymousKey = anonymousKey;
            _showAllKey = showAllKey;
        }

        public String getAnonymousKey()
        {
            return _anonymousKey;
        }

        public String getDisplayAddressesKey()
        {
            return _showAllKey;
        }
    }
}
