/*
 * Template for emails sent to a deployment's contacts. send loads the contacts and resolves one
 * sender and one subject for all of them. It then builds each contact's address and body and sends
 * through DeploymentMailUtil.sendRawEmail. Subclasses supply only getSubject and getBody. Any
 * exception, including an invalid address, propagates out of send and stops the remaining
 * contacts.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;
import blackboard.platform.deployment.service.impl.DeploymentContactDAO;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.email.AddressUtil;
import blackboard.util.StringUtil;

import java.util.List;

public abstract class DeploymentNotification
{
    protected final Deployment _deployment;

    public DeploymentNotification(Deployment deployment)
    {
        _deployment = deployment;
    }

    public void send() throws Exception
    {
        List<DeploymentContact> contacts = DeploymentContactDAO.get().loadByDeployment(_deployment);

        // Returning here comes before getFromAddress, so a deployment with no contacts never
        // triggers a sender validation error.
        if (contacts.isEmpty())
            return; //if there are no contacts then do not send anything

        // Sender and subject are computed once for all contacts. The body is built per contact
        // because it may depend on the contact's user.
        String fromEmailAddress = getFromAddress();
        String subject = getSubject();

        for(DeploymentContact contact : contacts)
        {
            // An invalid contact address throws from validateAddress and ends the loop for all
            // later contacts.
            String toEmailAddress = getToAddress(contact);
            String message = getBody(contact);

            DeploymentMailUtil.sendRawEmail(fromEmailAddress, toEmailAddress, subject, message);
        }
    }

    private String getToAddress(DeploymentContact contact) throws PersistenceException
    {
        String toAddress = contact.getUser().getEmailAddress();
        validateAddress(toAddress);
        return toAddress;
    }

    private String getFromAddress()
    {
        String fromAddress = _deployment.getEmailFrom();

        // Same fallback as DeploymentMailUtil.sendEmail: an empty deployment sender becomes the
        // configured admin address.
        if (StringUtil.isEmpty(fromAddress))
        {
            fromAddress = DeploymentMailUtil.getDefaultFromEmailAddress();
        }

        validateAddress(fromAddress);

        return fromAddress;
    }

    private void validateAddress(String emailAddress)
    {
        if (!AddressUtil.isValidAddress(emailAddress))
        {
            // DeploymentException is unchecked, since neither this method nor its callers declare
            // it. It therefore escapes through send without wrapping.
            throw new DeploymentException(String.format("Invalid from address %s for deployment %s", emailAddress, _deployment.getId().toString()));
        }
    }

    protected abstract String getSubject();

    protected abstract String getBody(DeploymentContact contact) throws Exception;
}
