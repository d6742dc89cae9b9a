/*
 * Declares the service-level template operations: load by id, persist and delete. Loading and
 * persisting declare AccessException, while deleteById declares no checked exception.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;

public interface PortfolioTemplateManager
{
  
  public PortfolioTemplate loadById(Id templateId) throws AccessException,KeyNotFoundException;
  
  public void deleteById(Id templateId);
  
  public void persist(PortfolioTemplate templatePortfolio) throws AccessException, ValidationException;
  
 
}
