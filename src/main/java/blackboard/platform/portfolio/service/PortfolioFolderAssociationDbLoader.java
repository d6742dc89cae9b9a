/*
 * Declares the reads for PortfolioFolderAssociation records. Lookups run by the association's own
 * id, by folder id, by portfolio user id, by a user and portfolio id together, or over all
 * records. Every lookup has a java.sql.Connection overload, and Default supplies the
 * implementation.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

import java.sql.Connection;
import java.util.List;

/**
 * <code>PortfolioFolderAssociationDbLoader</code> is the portfolio database loader for folder associations.
 */
public interface PortfolioFolderAssociationDbLoader
        extends Loader
{
    public static final String TYPE = "PortfolioFolderAssociationDbLoader";

    public static final DbLoaderFactory<PortfolioFolderAssociationDbLoader> Default = DbLoaderFactory.newInstance(PortfolioFolderAssociationDbLoader.class, TYPE);

    public PortfolioFolderAssociation loadById(Id portfolioFolderAssociationId)
                    throws KeyNotFoundException, PersistenceException;

    public PortfolioFolderAssociation loadById(Id portfolioFolderAssociationId, Connection con)
                    throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a list for one folder id. The lookups by portfolio user id and by user plus
     * portfolio id each return a single association.
     */
    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId)
                    throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId, Connection con)
                    throws KeyNotFoundException, PersistenceException;

    public PortfolioFolderAssociation loadByPortfolioUserId(Id portfolioUserId)
                    throws KeyNotFoundException, PersistenceException;

    public PortfolioFolderAssociation loadByPortfolioUserId(Id portfolioUserId, Connection con)
                    throws KeyNotFoundException, PersistenceException;

    /**
     * The user id comes first and the portfolio id second. Both are of type Id, so swapping them
     * would still compile.
     */
    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId)
                    throws KeyNotFoundException, PersistenceException;

    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection con)
                    throws KeyNotFoundException, PersistenceException;
    
    public List<PortfolioFolderAssociation> loadAll()
                    throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolderAssociation> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;
}
