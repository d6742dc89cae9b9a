package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.security.AccessException;

/**
 * This interface defines the basic operations (load, persist, and delete) on a single portfolios.
 */
public interface EPortfolioTemplateManager
{
  /**
   * Retrieves and returns an e-portfolio template, authors find it by id, students find it by context: 
   * null will be returned if it is not qualified by either of the following rules
   * 
   * Rule 1: You are an administrator or author of the e-portfolio
   * Rule 2: If the e-portfolio is from current context, the context must be available
   * Rule 3: The e-portfolio must be in current context or its proxied deployments
   * 
   * @param id The e-portfolio id.
   * @return the e-portfolio template
   * @throws AccessException
   * @throws KeyNotFoundException
   */
  EPortfolioTemplate loadById(Id id) throws AccessException, KeyNotFoundException;

  /**
   * Delete an e-portfolio template.
   * 
   * @param id the e-portfolio's id
   * @throws PersistenceException
   */
  void deleteById(Id id) throws PersistenceException;

  /**
   * Persist an e-portfolio, it only adds new rows or updating existing rows.
   * 
   * @param epTemplate the e-portfolio
   * @throws AccessException
   * @throws ValidationException
   */
  void persist(EPortfolioTemplate epTemplate) throws AccessException, ValidationException;

 /**
  * Retrieves a portfolio template by the instrument.
  * 
  * @param epId instrument id of an EE instrument or of the associated EE Response object
  * @return the portfolio template, null if not found
  * @throws AccessException
  */
  EPortfolioTemplate loadByResponseId(Id epId) throws AccessException;
}
