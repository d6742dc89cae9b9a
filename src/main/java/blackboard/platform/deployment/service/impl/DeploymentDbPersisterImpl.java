/*
 * Writes and deletes Deployment rows using DeploymentMappingFactory's persister map, which is a
 * different map from the one the loader uses for reads. persist hands the whole object to
 * doPersist, and single-id deletes go through a DeleteByIdQuery on the id property. Bulk deletes
 * remove every row matching both a collection key and a deployer context. Overloads without a
 * Connection delegate with null.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;

import java.sql.Connection;

public class DeploymentDbPersisterImpl extends NewBaseDbPersister<Deployment> implements DeploymentDbPersister
{
    public DeploymentDbPersisterImpl() {
        super(false);
    }
    
    @Override
    public void persist(final Deployment deployment) throws ValidationException, PersistenceException {
        this.persist(deployment, null);
    }
    
    @Override
    public void persist(final Deployment deployment, final Connection con) throws ValidationException, PersistenceException {
        this.doPersist(DeploymentMappingFactory.getPersisterMap(), deployment, con);
    }
    
    @Override
    public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException {
        this.deleteById(id, null);
    }
    
    @Override
    public void deleteById(final Id id, final Connection con) throws KeyNotFoundException, PersistenceException {
        // Builds a delete keyed on the id property and runs it on the given connection, which may
        // be null.
        this.runQuery(new DeleteByIdQuery(DeploymentMappingFactory.getPersisterMap(), "id", id), con);
    }
    
    @Override
    public void deleteByDeploymentCollectionKey(final String key, final Id deployerContextId) throws KeyNotFoundException, PersistenceException {
        this.deleteByDeploymentCollectionKey(key, deployerContextId, null);
    }
    
    @Override
    public void deleteByDeploymentCollectionKey(final String key, final Id deployerContextId, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleDeleteQuery sdq = new SimpleDeleteQuery(DeploymentMappingFactory.getPersisterMap());
        sdq.addWhere("deploymentCollectionKey", key);
        // Both conditions must hold, so deployments with the same key under another context are
        // kept.
        sdq.addWhere("contextId", deployerContextId);
        this.runQuery(sdq, con);
    }
}
