/*
 * Converts between a deployment's stored contacts and a set of usernames. Reading resolves each
 * contact's user to its username. Saving looks up each username's user, builds unsaved
 * DeploymentContact objects and hands the whole list to DeploymentContactDAO, which replaces the
 * stored set inside one transaction.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;
import blackboard.platform.deployment.service.DeploymentContactManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeploymentContactManagerImpl implements DeploymentContactManager
{
    @Override
    public Set<String> getContactUsernames(final Deployment deployment) throws PersistenceException {
        // A HashSet, so two contacts for the same user yield one username.
        final Set<String> sendCopiesTo = new HashSet<String>();
        final List<DeploymentContact> contacts = DeploymentContactDAO.get().loadByDeployment(deployment);
        for (final DeploymentContact contact : contacts) {
            sendCopiesTo.add(contact.getUser().getUserName());
        }
        return sendCopiesTo;
    }
    
    @Override
    public void saveContactUsernames(final Deployment deployment, final Set<String> usernames) throws PersistenceException, ValidationException {
        final List<DeploymentContact> contacts = new ArrayList<DeploymentContact>();
        for (final String username : usernames) {
            // Usernames that StringUtil.isEmpty reports are skipped without a log entry.
            if (StringUtil.isEmpty(username)) {
                continue;
            }
            try {
                final User user = UserDbLoader.Default.getInstance().loadByUserName(username);
                final DeploymentContact contact = new DeploymentContact();
                contact.setDeploymentId(deployment.getId());
                contact.setUserId(user.getId());
                contacts.add(contact);
            }
            catch (KeyNotFoundException e) {
                // An unknown username is logged and dropped instead of failing the save, so the
                // remaining names are still stored.
                LogServiceFactory.getInstance().logWarning("Ignoring invalid username: " + username, e);
            }
        }
        // Runs even when the list ends up empty, which removes every stored contact for the
        // deployment.
        DeploymentContactDAO.get().updateByDeployment(deployment, contacts);
    }
}
