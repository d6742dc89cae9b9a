package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.service.PortfolioPassDbPersister;

import java.sql.Connection;

/**
 * Impl for portfolio pass db persister
 */
public class PortfolioPassDbPersisterImpl extends NewBaseDbPersister<PortfolioPass> implements PortfolioPassDbPersister {
    /**
     * Default constructor
     */
    public PortfolioPassDbPersisterImpl()
    {
        // Passes false to the base persister, the same setting as the other portfolio persisters.
        super(false);
    }

    /**
     * Persist portfolio pass.
     * @param portfolioPass pass dto
     * @throws ValidationException if any data validation fails.
     * @throws PersistenceException if any error occurred while persisting
     */
    @Override
    public void persist(PortfolioPass portfolioPass) throws ValidationException, PersistenceException {
        // Delegates with a null connection so that the base persister supplies one.
        persist(portfolioPass, null);
    }

    /**
     * Persist portfolio pass using existing db connection
     * @param portfolioPass portfolio pass dto
     * @param con db connection
     * @throws ValidationException if any data validation fails.
     * @throws PersistenceException if any error occurred while persisting
     */
    @Override
    public void persist(PortfolioPass portfolioPass, Connection con) throws ValidationException, PersistenceException {
        // Whether this inserts or updates is left to doPersist and the map's id mapping.
        doPersist(PortfolioPassDbMap.MAP, portfolioPass, con);
    }

    /**
     * Deletes portfolio pass by id
     * @param id portfolio pass id
     * @throws KeyNotFoundException if pass not found using the specified Id
     * @throws PersistenceException if any error occurred while deleting
     */
    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        // Delegates with a null connection; deletes on a caller connection go through the overload
        // below.
        deleteById(id, null);
    }

    /**
     * Deletes portfolio pass by id using existing db connection
     * @param id portfolio pass id
     * @param con db connection
     * @throws KeyNotFoundException if pass not found using the specified Id
     * @throws PersistenceException if any error occurred while deleting
     */
    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // Deletes by the mapped "id" property of the pass map.
        runQuery(new DeleteByIdQuery(PortfolioPassDbMap.MAP, "id", id), con);
    }
}
