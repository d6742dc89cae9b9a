/*
 * Declares the writes for portfolio folders, matching PortfolioFolderDbLoader: persist saves a
 * folder and deleteById removes one. Each is also offered with a java.sql.Connection parameter, so
 * the call can join a connection the caller holds.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioFolder;

import java.sql.Connection;

/**
 * <code>PortfolioFolderDbPersister</code> is the portfolio database persister for portfolio folders.
 */
public interface PortfolioFolderDbPersister
    extends Persister
{
    public static final String TYPE = "PortfolioFolderDbPersister";

    public static final DbPersisterFactory<PortfolioFolderDbPersister> Default = DbPersisterFactory.newInstance(PortfolioFolderDbPersister.class, TYPE);

    public void persist(PortfolioFolder portfolioFolder)
        throws ValidationException, PersistenceException;

    public void persist(PortfolioFolder portfolioFolder, final Connection con)
        throws ValidationException, PersistenceException;

    /**
     * Deletion needs only the id, and it declares KeyNotFoundException in addition to
     * PersistenceException, which persist does not.
     */
    public void deleteById(Id folderId)
        throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id folderId, final Connection con)
        throws KeyNotFoundException, PersistenceException;
}
