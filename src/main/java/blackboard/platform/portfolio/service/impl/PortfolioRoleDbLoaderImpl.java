/*
 * Reads portfolio roles through the role map with simple select queries: one by id, all rows, or
 * all rows for one portfolio. Each method without a connection delegates with null, and the
 * connection form builds the query and hands it to the base loader.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.service.PortfolioRoleDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * impl for db loader for portfolio role
 */
public class PortfolioRoleDbLoaderImpl extends NewBaseDbLoader<PortfolioRole> implements PortfolioRoleDbLoader {

    @Override
    public PortfolioRole loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    @Override
    public PortfolioRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
        query.addWhere("id", id);
        // Only this lookup uses loadObject and returns a single role; the other queries use
        // loadList.
        return loadObject(query, con);
    }

    @Override
    public List<PortfolioRole> loadAll() throws PersistenceException {
        return loadAll(null);
    }

    @Override
    public List<PortfolioRole> loadAll(Connection con) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
        return loadList(query, con);
    }

    @Override
    public List<PortfolioRole> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException {
        return loadByPortfolioId(portfolioId, null);
    }

    @Override
    public List<PortfolioRole> loadByPortfolioId(Id portfolioId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
        // "portfolioId" is a property name, not a column, and must match a mapping in the role
        // map.
        query.addWhere("portfolioId", portfolioId);
        return loadList(query, con);
    }
}
