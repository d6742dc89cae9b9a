/*
 * Declares the reads for portfolio folders: one folder by id, a user's folders, all folders, and a
 * folder's ancestors or descendants in the folder tree. Each read has a java.sql.Connection
 * overload, and the static Default factory hands out the implementation.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioFolder;

import java.sql.Connection;
import java.util.List;

/**
 * <code>PortfolioFolderDbLoader</code> is the portfolio database loader for portfolio folders.
 */
public interface PortfolioFolderDbLoader
    extends Loader
{
    public static final String TYPE = "PortfolioFolderDbLoader";

    public static final DbLoaderFactory<PortfolioFolderDbLoader> Default = DbLoaderFactory.newInstance(PortfolioFolderDbLoader.class, TYPE);

    public PortfolioFolder loadById(Id folderId)
        throws KeyNotFoundException, PersistenceException;

    public PortfolioFolder loadById(Id folderId, Connection con)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns the folders recorded for the given user id as a list.
     */
    public List<PortfolioFolder> loadByUserId(Id userId)
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadByUserId(Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadAll()
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadAll(Connection con)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Both tree walks start from a single folder id and return a list rather than a single folder.
     */
    public List<PortfolioFolder> loadAncestors(Id folderId)
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadAncestors(Id folderId, Connection con)
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadDescendants(Id folderId)
        throws KeyNotFoundException, PersistenceException;

    public List<PortfolioFolder> loadDescendants(Id folderId, Connection con)
        throws KeyNotFoundException, PersistenceException;
}
