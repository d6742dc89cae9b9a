package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;

/**
 * The EPortfolioTemplateDbPersister is used by other modules to persist
 * and delete EPortfolioTemplate objects.
 */
public interface EPortfolioTemplateDbPersister extends Persister
{

  /**
   * Registry key the persister factory uses to pick the implementation; it is also passed to the
   * factory below, so renaming it changes which implementation is looked up.
   */
  static final String TYPE = "EPortfolioTemplateDbPersister";

  /**
   * Shared factory for obtaining the persister; callers go through this rather than building an
   * implementation directly.
   */
  public static final DbPersisterFactory<EPortfolioTemplateDbPersister> Default = DbPersisterFactory
      .newInstance(EPortfolioTemplateDbPersister.class, TYPE);

  /**
   * Persist a EPortfolioTemplate object.
   *
   * @param epTemplate the portfolio template
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(EPortfolioTemplate epTemplate) throws ValidationException, PersistenceException;


  /**
   * Persist a EPortfolioTemplate object.
   *
   * @param epTemplate the portfolio template
   * @param con The connection.
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(EPortfolioTemplate epTemplate, Connection con) throws ValidationException, PersistenceException;

  /**
   * Delete an EPortfolioTemplate object.
   *
   * @param id the portfolio template id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete an EPortfolioTemplate object.
   *
   * @param id the portfolio template id
   * @param con The connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all e-portfolios templates associated with the specified work context.
   *
   * @param contextId ePortfolios to be deleted will be associated with this work context id
   * @throws PersistenceException
   */
  void deleteByWorkContextId(Id contextId) throws PersistenceException;

  /**
   * Delete all e-portfolios templates associated with the specified work context.
   *
   * @param contextId ePortfolios to be deleted will be associated with this work context id
   * @param con a database connection
   * @throws PersistenceException
   */
  void deleteByWorkContextId(Id contextId, Connection con) throws PersistenceException;

  /**
   * Adds a row to the PORTFOLIO DEPLOYMENT table.
   *
   * @param portfolioTemplateId id of the associated portfolio template
   * @param deploymentId         Id of the deployment that the template is proxied into
   * @throws PersistenceException
   */
  public void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId) throws PersistenceException, ValidationException;

  /**
   * Adds a row to the PORTFOLIO DEPLOYMENT table.
   *
   * @param portfolioTemplateId id of the associated portfolio template
   * @param deploymentId         Id of the deployment that the template is proxied into
   * @param connection a database connection
   * @throws PersistenceException
   */
  public void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId, Connection connection)
      throws PersistenceException, ValidationException;

  /**
   * update the work context id of the template
   *
   * @param portfolioTemplateId
   * @param workContextId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id portfolioTemplateId, Id workContextId) throws KeyNotFoundException, PersistenceException;

  /**
   * update the work context id of the template
   * 
   * @param portfolioTemplateId
   * @param workContextId
   * @param con 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id portfolioTemplateId, Id workContextId, Connection con)
      throws KeyNotFoundException, PersistenceException;
}
