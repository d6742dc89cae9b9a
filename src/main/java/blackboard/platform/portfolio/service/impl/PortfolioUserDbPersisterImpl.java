/*
 * Saves and deletes portfolio user rows. Deleting first removes the folder association linked to
 * the user row, then the row itself, inside one DatabaseTransaction. A null connection lets the
 * connection manager run that transaction itself; a given connection has it joined. Persist skips
 * the transaction wrapper and calls doPersist directly with the given connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

public class PortfolioUserDbPersisterImpl extends NewBaseDbPersister<PortfolioUser> implements PortfolioUserDbPersister
{

    public PortfolioUserDbPersisterImpl()
    {
        super(false);
    }

    @Override
    public void persist(PortfolioUser portfolioUser)
        throws ValidationException, PersistenceException
    {
        persist(portfolioUser, null);
    }

    @Override
    public void persist(final PortfolioUser portfolioUser, Connection con)
        throws ValidationException, PersistenceException
    {
    	// Unlike the delete methods, no transaction is built here, and the connection, even null,
    	// goes straight to doPersist.
    	doPersist(PortfolioUserDbMap.MAP, portfolioUser, con); 
    }

    @Override
    public void deleteById(final Id id)
        throws PersistenceException, ValidationException
    {
        deleteById(id, null);
    }

    @Override
    public void deleteById(final Id id, Connection con)
        throws PersistenceException, ValidationException
    {
        DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {

            @Override
            public void run(Connection con)
                throws PersistenceException
            {
            	//remove it from joined tables
            	PortfolioFolderAssociation pfu;
                try {
                    // A missing association is not an error; KeyNotFoundException just leaves
                    // nothing to delete.
                    pfu = PortfolioFolderAssociationDbLoader.Default.
                            getInstance().loadByPortfolioUserId(id, con);
                } catch (KeyNotFoundException e) {
                    pfu = null;
                }

                if(pfu != null)
                {
                    // The association is removed before the user row, so no association is left
                    // pointing at the deleted row.
                    PortfolioFolderAssociationDbPersister.Default.getInstance().deleteById(pfu.getId(), con);
                }
                
                // Runs even when no association existed.
                runQuery(new DeleteByIdQuery(PortfolioUserDbMap.MAP, "id", id), con);
            }
        };

        if(con == null)
            ConnectionManager.getDefaultInstance().performTransaction(dt);
        else
            ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    
    @Override
    public void deleteByUserIdAndPortfolioId(final Id userId, final Id portfolioId, Connection con)
		throws PersistenceException, ValidationException
	{
    	DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {

            @Override
            public void run(Connection con)
                throws PersistenceException
            {
                //remove it from joined tables
            	PortfolioFolderAssociation pfu;
                try {
                    // Finds the association by user and portfolio, not by the row id, so this path
                    // works without knowing the portfolio user id.
                    pfu = PortfolioFolderAssociationDbLoader.Default.
                            getInstance().loadByUserIdAndPortfolioId(userId, portfolioId, con);
                } catch (KeyNotFoundException e) {
                    pfu = null;
                }
                
                if(pfu != null)
                {
                    // Only the single association the loader returns is deleted.
                    PortfolioFolderAssociationDbPersister.Default.getInstance().deleteById(pfu.getId(), con);
                }
                
                // Both equality conditions are added to the delete's criteria, so the delete is
                // limited to rows with this user id and this portfolio id.
                DeleteQuery q = new DeleteQuery(PortfolioUserDbMap.MAP);
                Criteria c = q.getCriteria();
                c.add(c.equal("userId", userId));
                c.add(c.equal("portfolioId", portfolioId));
                runQuery(q, con);
            }
        };

        if(con == null)
            ConnectionManager.getDefaultInstance().performTransaction(dt);
        else
            ConnectionManager.getDefaultInstance().performTransaction(dt, con);

	}

	@Override
	public void deleteByUserIdAndPortfolioId(Id userId, Id portfolioId)
		throws PersistenceException, ValidationException
	{
		// Passing null makes the three-argument overload run its own transaction.
		deleteByUserIdAndPortfolioId(userId, portfolioId, null);
	}
}
