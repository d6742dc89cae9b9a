package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * Read access to PortfolioPageTemplate rows and their content template links. Every method has a
 * second form that runs on a Connection the caller supplies.
 */
public interface PortfolioPageTemplateDbLoader extends Loader {
	/**
	 * Load a PrtflPageTemplate by Id.
	 * @param id
	 * @return PortfolioPageTemplate
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	PortfolioPageTemplate loadById(Id id) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load a PrtflPageTemplate by Id.
	 * @param id
	 * @param connection
	 * @return PortfolioPageTemplate
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	PortfolioPageTemplate loadById(Id id, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * List the PrtflPageTemplates for a portfolio template
	 * @param templateId
	 * @return List<PrtflPageTemplate>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id templateId) throws KeyNotFoundException, PersistenceException;

	/**
	 * List the PrtflPageTemplates for a portfolio template
	 * @param templateId
	 * @param connection
	 * @return List<PrtflPageTemplate>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id templateId, Connection connection) throws KeyNotFoundException, PersistenceException;
	/**
	 * List all PortfolioPageTemplates
	 * @return List<PrtflPageTemplate>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<PortfolioPageTemplate> loadAll() throws KeyNotFoundException, PersistenceException;

	/**
	 * List all PortfolioPageTemplates
	 * @param connection
	 * @return List<PrtflPageTemplate>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<PortfolioPageTemplate> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

	/**
	 * Returns a list of PortfolioPageTemplates based on the portfolioTemplateId and ordered by displayorder
	 * @param id
	 * @return List<PortfolioPageTemplate>
	 * @throws PersistenceException 
	 * @throws KeyNotFoundException 
	 */
	public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id id) throws KeyNotFoundException, PersistenceException ;
	/**
	 * Returns a list of all the content templates mapped to the portfolioTemplateId
	 * @param portfolioTemplateId
	 * @return List<PortfolioPageContentTemplateLink>
	 * @throws PersistenceException
	 */
	public List<PortfolioPageContentTemplateLink> loadContent(Id portfolioTemplateId) throws PersistenceException;
	
	/**
	 * Same as loadContent(Id), but runs on the caller's Connection. This lets the read see rows
	 * not yet committed on that Connection.
	 */
	public List<PortfolioPageContentTemplateLink> loadContent(Id portfolioTemplateId, Connection connection) throws PersistenceException;
	
	/**
	   * Returns a list of PortfolioPageTemplate based on portfolioTemplateID and ordered by displayorder
	   * @param portfolioTemplateId
	   * @param connection
	   * @return List<PortfolioPageTemplate>
	   * @throws KeyNotFoundException
	   * @throws PersistenceException
	   */
	  public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId, Connection connection) throws KeyNotFoundException, PersistenceException;
	  
	// The TYPE identifier for the loader.
	public static final String TYPE = "PortfolioPageTemplateDbLoader";

	/** Loader interface to use when Loading PortfolioPageTemplate.
	 */
	public static final DbLoaderFactory<PortfolioPageTemplateDbLoader> Default = DbLoaderFactory
			.newInstance(PortfolioPageTemplateDbLoader.class, TYPE);
}
