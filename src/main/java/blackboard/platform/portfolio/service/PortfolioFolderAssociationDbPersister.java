/*
 * Declares the writes for PortfolioFolderAssociation records: persist saves one association and
 * deleteById removes one by id. Each has an overload taking a java.sql.Connection that the caller
 * already holds.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

import java.sql.Connection;

/**
 * <code>PortfolioFolderAssociationDbPersister</code> is the portfolio database persister for portfolio folder associations.
 */
public interface PortfolioFolderAssociationDbPersister
        extends Persister
{
    public static final String TYPE = "PortfolioFolderAssociationDbPersister";

    public static final DbPersisterFactory<PortfolioFolderAssociationDbPersister> Default = DbPersisterFactory.newInstance(PortfolioFolderAssociationDbPersister.class, TYPE);

    /**
     * ValidationException is declared separately from PersistenceException, so a rejected
     * association can be told apart from a storage failure.
     */
    public void persist(PortfolioFolderAssociation portfolioFolderAssociation)
                    throws ValidationException, PersistenceException;

    public void persist(PortfolioFolderAssociation portfolioFolderAssociation, Connection con)
                    throws ValidationException, PersistenceException;

    /**
     * The id parameter is named folderId and is the only key given for the record to delete.
     */
    public void deleteById(Id folderId)
                    throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id folderId, Connection con)
                    throws KeyNotFoundException, PersistenceException;
}
