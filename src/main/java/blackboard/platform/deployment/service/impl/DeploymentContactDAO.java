/*
 * Reads and replaces the contacts attached to a deployment. loadByDeployment selects every contact
 * whose deploymentId equals the deployment's id. updateByDeployment runs an inner transaction that
 * compares that stored list with a wanted list. It deletes stored contacts that are not wanted and
 * persists wanted contacts that are not stored, with matching done by DeploymentContact.equals
 * through List.contains.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;

import java.sql.Connection;
import java.util.List;

public class DeploymentContactDAO extends SimpleDAO<DeploymentContact>
{
    /**
     * Returns a new DAO on each call; no instance is cached.
     */
    public static DeploymentContactDAO get() {
        return new DeploymentContactDAO();
    }
    
    private DeploymentContactDAO() {
        super(DeploymentContact.class);
    }
    
    public List<DeploymentContact> loadByDeployment(final Deployment deployment) {
        final DAOSupport<DeploymentContact> daoSupport = this.getDAOSupport();
        final SimpleSelectQuery q = new SimpleSelectQuery(daoSupport.getMap(), "o");
        // deployment must not be null, since its id is read here to build the filter.
        q.getCriteria().add(q.getCriteria().equal("deploymentId", deployment.getId()));
        return daoSupport.loadList(q);
    }
    
    public void updateByDeployment(final Deployment deployment, final List<DeploymentContact> contacts) throws PersistenceException, ValidationException {
        ConnectionManager.getDefaultInstance().performTransaction(new UpdateContactsTransaction(deployment, contacts), true);
    }
    
    /**
     * Non-static inner class, so run can call the enclosing DAO's load, delete and persist
     * methods.
     */
    private final class UpdateContactsTransaction extends DatabaseTransaction
    {
        private final Deployment _deployment;
        private final List<DeploymentContact> _contacts;
        
        private UpdateContactsTransaction(final Deployment deployment, final List<DeploymentContact> contacts) {
            super(UpdateContactsTransaction.class.getName());
            this._deployment = deployment;
            this._contacts = contacts;
        }
        
        @Override
        public void run(final Connection con) throws PersistenceException, ValidationException {
            // Deletes run before inserts. Example: stored A and B, wanted B and C, so A is
            // deleted, C is persisted and B is left as is. An empty wanted list deletes every
            // stored contact.
            final List<DeploymentContact> currentContacts = DeploymentContactDAO.this.loadByDeployment(this._deployment);
            for (final DeploymentContact currentContact : currentContacts) {
                if (!this._contacts.contains(currentContact)) {
                    DeploymentContactDAO.this.deleteById(currentContact.getId());
                }
            }
            for (final DeploymentContact newContact : this._contacts) {
                if (!currentContacts.contains(newContact)) {
                    DeploymentContactDAO.this.persist(newContact);
                }
            }
        }
    }
}
