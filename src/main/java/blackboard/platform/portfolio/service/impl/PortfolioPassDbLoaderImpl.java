package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.service.PortfolioPassDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of portfolio pass db loader.
 */
public class PortfolioPassDbLoaderImpl  extends NewBaseDbLoader<PortfolioPass> implements PortfolioPassDbLoader {

    /**
     * Loads portfolio pass by its Id
     * @param  portfolioPassId PortfolioPass Id
     * @return PortfolioPass
     * @throws KeyNotFoundException if PortfolioPass does not found with the specified id
     * @throws PersistenceException if an error occurred while loading
     */
    @Override
    public PortfolioPass loadById(Id portfolioPassId) throws KeyNotFoundException, PersistenceException
    {
        // A null connection leaves it to the base loader to supply one.
        return loadById(portfolioPassId, null);
    }

    /**
     * Loads portfolio pass by its id within a database connection
     * @param portfolioPassId PortfolioPass Id
     * @param con database connection
     * @return PortfolioPass
     * @throws KeyNotFoundException if PortfolioPass is not found with the specified id
     * @throws PersistenceException if an error occurred while loading
     */

    @Override
    public PortfolioPass loadById(Id portfolioPassId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
        // Filters on the mapped "id" property, so at most one row matches the pass primary key.
        query.addWhere("id", portfolioPassId);
        // loadObject expects exactly one result; when no row matches, KeyNotFoundException is what
        // the signature declares.
        return loadObject(query, con);
    }

    /**
     * Loads all portfolio pass
     * @return a list of portfolio pass
     * @throws PersistenceException if an error occurred while loading
     */
    @Override
    public List<PortfolioPass> loadAll() throws PersistenceException
    {
        return loadAll(null);
    }

    /**
     * Loads all portfolio pass within db connection
     * @param con a database connection
     * @return a list of portfolio pass
     * @throws PersistenceException if an error occurred while loading
     */
    @Override
    public List<PortfolioPass> loadAll(Connection con) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
        // An unfiltered select returns every pass in the table, across all portfolios.
        return loadList(query, con);
    }

    /**
     * Loads portfolio pass by portfolio Id
     * @param portfolioId Id of the Portfolio
     * @return a list of portfolio pass based on the portfolio Id or empty list
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public List<PortfolioPass> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException {
        return loadByPortfolioId(portfolioId, null);
    }

    /**
     * Finds portfolio pass by portfolio id within a db connection
     * @param portfolioId Portfolio id
     * @param con db connection
     * @return list of PortfolioPass
     * @throws KeyNotFoundException if PortfolioPass is not found
     * @throws PersistenceException if an error occurred while loading
     */
    @Override
    public List<PortfolioPass> loadByPortfolioId(Id portfolioId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
        // Filters on the "portfolioId" property, which maps to the prtfl_pk1 column.
        query.addWhere("portfolioId", portfolioId);
        // loadList returns a list of the matches; the javadoc above describes an empty list when
        // none are found.
        return loadList(query, con);
    }
}
