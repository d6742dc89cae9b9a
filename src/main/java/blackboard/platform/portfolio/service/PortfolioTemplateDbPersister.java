/*
 * Declares how portfolio templates are saved and removed; the implementation comes from the
 * Default factory under TYPE. Each operation also has a form that works on the caller's
 * Connection.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;

public interface PortfolioTemplateDbPersister extends Persister
{
  public static final String TYPE = "PortfolioTemplateDbPersister";

  public static final DbPersisterFactory<PortfolioTemplateDbPersister> Default =
    DbPersisterFactory.newInstance(PortfolioTemplateDbPersister.class,
                                   PortfolioTemplateDbPersister.TYPE);

  /**
   * Saving declares ValidationException alongside PersistenceException, so a template can be
   * refused as invalid.
   */
  public void persist(PortfolioTemplate portfolioTemplate) throws ValidationException, PersistenceException;

  public void persist(PortfolioTemplate portfolioTemplate, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletion by key declares KeyNotFoundException, so callers must handle an id that has no stored
   * template.
   */
  public void deleteById(Id templateId) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id templateId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
