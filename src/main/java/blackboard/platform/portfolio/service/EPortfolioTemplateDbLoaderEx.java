package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * The EPortfolioTemplateDbLoaderEx interface is used by clients to load authored and deployed E-Portfolio templates from
 * the database.
 *
 */
public interface EPortfolioTemplateDbLoaderEx extends EPortfolioTemplateDbLoader
{
  /**
   * Default instance to get a Loader
   */
  public static final DbLoaderFactory<EPortfolioTemplateDbLoaderEx> Default = DbLoaderFactory
      .newInstance(EPortfolioTemplateDbLoaderEx.class, "EPortfolioTemplateDbLoader");

  /**
   * Search for portfolio templates.
   *
   * @param query the search query
   * @return a list of portfolio template view objects matching the search
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query) throws KeyNotFoundException, PersistenceException;

  /**
   * Search for portfolio templates.
   *
   * @param query the search query
   * @param con The connection.
   * @return a list of portfolio template view objects matching the search
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Search for instruments.
   *
   * @param query the EPortfolioInstrumentSearchQuery
   * @return list of Instruments
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery query) throws KeyNotFoundException, PersistenceException;

  /**
   * Search for instruments.
   *
   * @param query the EPortfolioInstrumentSearchQuery
   * @param con The connection.
   * @return list of Instruments
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery query, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Retrieves a portfolio template by the instrument parent id.
   * (i.e. The portfolio template associated with the EE Response object owned by the EE instrument)
   *
   * @param epId of Instrument parent the portfolio template associated with
   * @return the portfolio template, null if not found
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByResponseId(Id epId) throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieves a portfolio template by the instrument parent id.
   * (i.e. The portfolio template associated with the EE Response object owned by the EE instrument)
   *
   * @param epId of Instrument parent the portfolio template associated with
   * @param con The connection.
   * @return the portfolio template, null if not found
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByResponseId(Id epId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Find the portfolio templates that the requested context is proxied into.
   *
   * @param query the EPortfolioProxySearchQuery
   * @return the portfolio templates that proxy the requested context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery query) throws KeyNotFoundException, PersistenceException;

  /**
   * Find the portfolio templates that the requested context is proxied into.
   *
   * @param query the EPortfolioProxySearchQuery
   * @param con The connection.
   * @return the portfolio templates that proxy the requested context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery query, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * load the all deployment objects corresponding to a portfolio template
   *
   * @param epId the id of the portfolio template
   * @return all deployment objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateDeployment> loadDeploymentsById(Id epId) throws KeyNotFoundException, PersistenceException;

  /**
   * load the all deployment objects corresponding to a portfolio template
   *
   * @param epId the id of the portfolio template
   * @param con The connection.
   * @return all deployment objects; empty if none found
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateDeployment> loadDeploymentsById(Id epId, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * find all deployments that match the provided deployment type scope
   *
   * @param deploymentType context type
   * @return all deployments that match the deploymentType scope
   * @throws PersistenceException
   */
  List<Deployment> getDeployments(String deploymentType) throws PersistenceException;
  
  /**
   * find all deployments that match the provided deployment type scope
   *
   * @param deploymentType context type
   * @param con The connection.
   * @return all deployments that match the deploymentType scope
   * @throws PersistenceException
   */
  List<Deployment> getDeployments(String deploymentType, Connection con) throws PersistenceException;

  /**
   * does the portfolio template id have the associated deployment id?
   *
   * @param portfolioTemplateId the portfolio template id
   * @param deploymentId the instrument's context id
   * @return false if the deployment id can't be found for the given portfolio template id
   * @throws PersistenceException
   */
  public boolean doesProxyExist(Id portfolioTemplateId, Id deploymentId) throws PersistenceException;

  /**
   * Retrieves an EPortfolioTemplate object by the template deployment id.
   *
   * @param deploymentId a deployment id
   * @param connection a database connection
   * @return the portfolio template, null if not found
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByDeploymentId(Id deploymentId, Connection connection) throws KeyNotFoundException, PersistenceException;

}
