/*
 * Loads LmsIntegration records from the database, reading through LmsIntegrationCache for the
 * single-record lookups. Each keyed getter asks the cache first, runs a one-row SimpleSelectQuery
 * on LmsIntegrationDbMap only on a miss, and then caches what it found. The list queries and the
 * user lookup go straight to the database and never read or fill the cache. Any exception thrown
 * by the cache is wrapped in a PersistenceException, so callers deal with a single failure type.
 */
package blackboard.platform.integration.service.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.query.Criteria;

import java.util.List;

/**
 * Database Loader for LmsIntegration type.
 *
 */
public class LmsIntegrationDbLoaderImpl extends NewBaseDbLoader<LmsIntegration> implements LmsIntegrationDbLoader,
        CachingLoader {

    /**
     * Clears cached integrations through the manager obtained from LmsIntegrationManagerExFactory
     * rather than through LmsIntegrationCache itself.
     */
    @Override
    public void refreshCache() {
        LmsIntegrationManagerExFactory.getInstance().flushIntegrationCache();
    }

    @Override
    public String getCacheFileName() {
        return "lms_integrations";
    }

    /**
     * Read-through lookup by primary key. A cache hit returns at once, and only a miss costs a
     * database query.
     */
    @Override
    public LmsIntegration getIntegrationById(Id id) throws KeyNotFoundException, PersistenceException {
        LmsIntegration integration = null;
        try {
            integration = LmsIntegrationCache.getInstance().getIntegrationById(id);
        } catch (Exception e) {
            throw new PersistenceException("Error getting integration from cache", e);
        }

        if (integration != null) {
            return integration;
        }

        // On a cache miss, selects the row whose "id" property matches the argument.
        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("id", id);
        integration = super.loadObject(query, null);

        // Only found records are cached, so an id with no row is queried again on every call.
        if (integration != null) {
            try {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
        }

        return integration;
    }

    /**
     * Follows the same cache-then-query pattern, keyed on the institutionGlcid property. The
     * persister reports a duplicate GLC id as a not-unique error, so at most one row is expected.
     */
    @Override
    public LmsIntegration getIntegrationByGlcId(String glcId) throws KeyNotFoundException, PersistenceException {
        LmsIntegration integration = null;
        try {
            integration = LmsIntegrationCache.getInstance().getIntegrationByGlcId(glcId);
        } catch (Exception e) {
            throw new PersistenceException("Error getting integration from cache", e);
        }

        if (integration != null) {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("institutionGlcid", glcId);
        integration = super.loadObject(query, null);

        if (integration != null) {
            try {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
        }

        return integration;
    }

    /**
     * Follows the same cache-then-query pattern, keyed on the dataSourceId property.
     */
    @Override
    public LmsIntegration getIntegrationByDataSourceId(Id dataSrcId) throws KeyNotFoundException, PersistenceException {
        LmsIntegration integration = null;
        try {
            integration = LmsIntegrationCache.getInstance().getIntegrationByDataSourceId(dataSrcId);
        } catch (Exception e) {
            throw new PersistenceException("Error getting integration from cache", e);
        }

        if (integration != null) {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("dataSourceId", dataSrcId);
        integration = super.loadObject(query, null);

        if (integration != null) {
            try {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
        }

        return integration;
    }

    /**
     * Follows the same cache-then-query pattern, keyed on the tabId property.
     */
    @Override
    public LmsIntegration getIntegrationByTabId(Id tabId) throws KeyNotFoundException, PersistenceException {
        LmsIntegration integration = null;
        try {
            integration = LmsIntegrationCache.getInstance().getIntegrationByTabId(tabId);
        } catch (Exception e) {
            throw new PersistenceException("Error getting integration from cache", e);
        }

        if (integration != null) {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("tabId", tabId);
        integration = super.loadObject(query, null);

        if (integration != null) {
            try {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
        }

        return integration;
    }

    /**
     * Follows the same cache-then-query pattern, keyed on the delegationPriority property. The
     * persister maps a duplicate priority to a not-unique error, so one row per priority is
     * expected.
     */
    @Override
    public LmsIntegration getIntegrationByDelegationPriority(int delegationPriority) throws KeyNotFoundException,
            PersistenceException {
        LmsIntegration integration = null;
        try {
            integration = LmsIntegrationCache.getInstance().getIntegrationByDelegationPriority(delegationPriority);
        } catch (Exception e) {
            throw new PersistenceException("Error getting integration from cache", e);
        }

        if (integration != null) {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("delegationPriority", delegationPriority);
        integration = super.loadObject(query, null);

        if (integration != null) {
            try {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
        }

        return integration;
    }

    /**
     * Always queries the database and leaves the cache untouched. The result is sorted
     * alphabetically by longName.
     */
    @Override
    public List<LmsIntegration> getAllIntegrations() throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addOrderBy("longName");
        return super.loadList(query, null);
    }

    /**
     * Loads the {@link UserLmsIntegration} entry of the integrated user with the given ID, using the external query
     * that matches the current database type.
     */
    @Override
    public UserLmsIntegration getMigrationUserVOByUserId(Id userId) throws KeyNotFoundException, PersistenceException {
        // 1. Construct the query
        ExternalQueryFactory factory = ExternalQueryFactory.getInstance();
        // The MSSQL query name is the default, and only an Oracle database swaps in the Oracle
        // variant. Any other database type therefore uses the MSSQL query.
        String queryName = "integration/user/load.ownedbyintegrationusers.by.integrated.userid_mssql";
        if (BbDatabase.getDefaultInstance().isOracle()) {
            queryName = "integration/user/load.ownedbyintegrationusers.by.integrated.userid_oracle";
        }
        ExternalSelectQuery query = factory.loadSelect(queryName);
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(LmsIntegrationDbMap.MAP);
        // Binds the user id to the "userId" parameter of the external query.
        query.setValue("userId", userId);

        // 2. Add the result map
        query.addMap(UserLmsIntegrationDbMap.MAP);

        // 3. Load the UserLmsIntegration and return it
        try {
            // The query has to be initialised with the database and the persistence container
            // before it can run.
            query.init(_bbDatabase, _pm.getContainer());
            query.executeQuery(null);
        } catch (PersistenceException pe) {
            // A PersistenceException is rethrown unchanged so its original type is kept. Any other
            // exception is wrapped in a new PersistenceException.
            throw pe;
        } catch (Exception exc) {
            throw new PersistenceException(exc);
        }
        // The query result is cast to UserLmsIntegration, the type this method returns.
        return (UserLmsIntegration) query.getResult();
    }

    /**
     * Pull the active LmsIntegration data for a user, as set up in {@link UserLmsIntegration} table.
     * 
     * @param userId
     * @param allEntriesIncludingASIntegration When "false" integrations with a delegation priority below 0 are not
     *        returned. When "true", all active integrations of the user are fetched from the DB.
     * @return list of integration
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public List<LmsIntegration> loadByUserId(Id userId, boolean allEntriesIncludingASIntegration)
            throws KeyNotFoundException, PersistenceException {
        // Integrations ("li") are inner-joined to the user link rows ("uli") on
        // uli.lmsIntegrationId = li.id. An integration with no link row for this user is therefore
        // never returned.
        SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, "li");
        query.setSingleObject(true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, "uli", "lmsIntegrationId", "id",
                false);
        // Both conditions are added to the same criteria: the link must belong to the given user,
        // and the integration must be active.
        Criteria c = query.getCriteria();
        c.add(c.createBuilder().equal("userId", userId));
        c.add(c.createBuilder().equal("integrationActive", Boolean.valueOf(true)));
        // With stored priorities -1, 0 and 3, passing false returns only the integrations at 0 and
        // 3, while passing true returns all three.
        if (!allEntriesIncludingASIntegration) {
            // Leave out the autosync integrations, which have a priority below 0.
            c.add(c.createBuilder().greaterThanEqual("delegationPriority", 0));
        }
        // This loader is passed in so that the QueryLoader can build the list of LmsIntegration
        // objects from the joined rows.
        QueryLoader<LmsIntegration> loader = new QueryLoader<LmsIntegration>();
        return loader.loadList(this, query, null);
    }
}
