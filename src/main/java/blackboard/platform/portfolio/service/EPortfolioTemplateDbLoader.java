package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * Load EPortfolioTemplate from the database.
 */
public interface EPortfolioTemplateDbLoader extends Loader
{	
	/**
	 * Type name of this Loader
	 */
    public static final String TYPE = "EPortfolioTemplateDbLoader";
    
    /**
     * Return the default EPortfolioTemplateDbLoader implementation.
     */
    public static final DbLoaderFactory<EPortfolioTemplateDbLoader> Default = DbLoaderFactory.newInstance(
        EPortfolioTemplateDbLoader.class, TYPE);

	/**
	 * Gets the ePortfolio by instrument key.
	 *
	 * @param key
	 *            Instrument key
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public EPortfolioTemplate loadByInstrumentKey(final String key)
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the ePortfolio by instrument key.
	 *
	 * @param key
	 *            Instrument key
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public EPortfolioTemplate loadByInstrumentKey(final String key, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Gets the list ePortfolio family by instrument key.
	 *
	 * @param key
	 *            Instrument key
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadFamilyByInstrumentKey(final String key)
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the list ePortfolio family by instrument key.
	 *
	 * @param key
	 *            Instrument key
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadFamilyByInstrumentKey(final String key, Connection connection)
			throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Gets the ePortfolio by id.
	 *
	 * @param id
	 *            EPortfolio Id
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public EPortfolioTemplate loadById(final Id id)
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the ePortfolio by id.
	 *
	 * @param id
	 *            EPortfolio Id
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public EPortfolioTemplate loadById(final Id id, Connection connection)
			throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Gets the list of all ePortfolios.
	 *
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadAll()
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the list of all ePortfolios.
	 *
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadAll(Connection connection)
			throws KeyNotFoundException, PersistenceException;

	
	/**
	 * Gets the list of ePortfolio childs by parent ePortfolioId.
	 *
	 * @param parentId
	 *            parent EPortfolio Id 
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadByParentId(final Id parentId)
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the list of ePortfolio childs by parent ePortfolioId.
	 *
	 * @param parentId
	 *            ParentId  EPortfolio Id
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadByParentId(final Id parentId, Connection connection)
			throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Gets the ePortfolio list that are parent templates by the work context id.
	 *
	 * @param workContextId
	 *            org unit Id
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadParentByWorkContextId(final Id workContextId)
			throws KeyNotFoundException, PersistenceException;
	/**
	 * Gets the ePortfolio list that are parent templates by the work context id.
	 *
	 * @param workContextId
	 *            org unit Id
	 * @param connection
	 *            Database connection handle
	 * @return EPortfolio
	 * @throws KeyNotFoundException
	 *             KeyNotFoundException
	 * @throws PersistenceException
	 *             PersistenceException
	 */
	public List<EPortfolioTemplate> loadParentByWorkContextId(final Id workContextId, Connection connection)
			throws KeyNotFoundException, PersistenceException;
}
