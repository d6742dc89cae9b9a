/*
 * Loads Deployment objects with select queries built on DeploymentMappingFactory's loader map,
 * each filtered by bean property names such as contextId, name or status. Overloads without a
 * Connection delegate with null, and the NewBaseDbLoader base turns each query into one object or
 * a list. Searches combine a caller-built DeploymentDefSearch query with collection key and
 * context filters. Two scheduler queries pick deployments whose start or end time has passed.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

public class DeploymentDbLoaderImpl extends NewBaseDbLoader<Deployment> implements DeploymentDbLoader
{
    @Override
    public Deployment loadById(final Id id, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere("id", id);
        // Unlike load, any KeyNotFoundException from loadObject reaches the caller.
        return this.loadObject(query, con);
    }
    
    @Override
    public Deployment load(final String name, final String instrumentType, final Id workContextId, final Connection con) throws PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere("name", name);
        query.addWhere("instrumentType", instrumentType);
        // All three filters must match. A miss is not an error here, because the
        // KeyNotFoundException below becomes a null return, so callers must check for null.
        query.addWhere("contextId", workContextId);
        try {
            return this.loadObject(query, con);
        }
        catch (KeyNotFoundException e) {
            return null;
        }
    }
    
    @Override
    public List<Deployment> loadChildDeployments(final Id id, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        // Finds deployments whose parentDeploymentId equals id, that is direct children only, not
        // their descendants.
        query.addWhere("parentDeploymentId", id);
        return this.loadList(query, con);
    }
    
    @Override
    public Deployment loadById(final Id id) throws KeyNotFoundException, PersistenceException {
        return this.loadById(id, null);
    }
    
    @Override
    public List<Deployment> loadByDeploymentCollectionKey(final String key, final Id deployerContextId) throws KeyNotFoundException, PersistenceException {
        return this.loadByDeploymentCollectionKey(key, deployerContextId, null);
    }
    
    @Override
    public List<Deployment> loadByDeploymentCollectionKey(final String key, final Id deployerContextId, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere("deploymentCollectionKey", key);
        // Filters on the same two properties that deleteByDeploymentCollectionKey in
        // DeploymentDbPersisterImpl deletes by.
        query.addWhere("contextId", deployerContextId);
        return this.loadList(query, con);
    }
    
    @Override
    public List<Deployment> loadBySearch(final String instrumentKey, final Id contextId, final DeploymentDefSearch search) throws KeyNotFoundException, PersistenceException {
        return this.loadBySearch(instrumentKey, contextId, search, null);
    }
    
    @Override
    public List<Deployment> loadBySearch(final String instrumentKey, final Id contextId, final DeploymentDefSearch search, final Connection con) throws KeyNotFoundException, PersistenceException {
        // The search's own query object is used, not a copy, so this call adds two criteria to it.
        // Reusing one DeploymentDefSearch for a second call adds them again on top of the first
        // pair.
        final SimpleSelectQuery query = search.getQuery();
        final Criteria c = query.getCriteria();
        // instrumentKey is matched against deploymentCollectionKey here, combined with whatever
        // name or description filters the search already holds.
        c.add(c.createBuilder().equal("deploymentCollectionKey", instrumentKey));
        c.add(c.createBuilder().equal("contextId", contextId));
        return this.loadList(query, con);
    }
    
    @Override
    public List<Deployment> loadByContextId(final Id contextId) throws KeyNotFoundException, PersistenceException {
        return this.loadByContextId(contextId, null);
    }
    
    @Override
    public List<Deployment> loadByContextId(final Id contextId, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere("contextId", contextId);
        return this.loadList(query, con);
    }
    
    @Override
    public List<Deployment> loadScheduledToStart() throws PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        // Picks deployments still in Created whose scheduledStartDate lies before the current
        // time, which Calendar.getInstance reads at the moment of the call.
        query.addWhere("status", Deployment.Status.Created);
        query.addDateBeforeWhere("scheduledStartDate", Calendar.getInstance());
        return this.loadList(query, null);
    }
    
    @Override
    public List<Deployment> loadScheduledToStop() throws PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        // Mirror of loadScheduledToStart: Deployed deployments whose scheduledEndDate has passed.
        query.addWhere("status", Deployment.Status.Deployed);
        query.addDateBeforeWhere("scheduledEndDate", Calendar.getInstance());
        return this.loadList(query, null);
    }
}
