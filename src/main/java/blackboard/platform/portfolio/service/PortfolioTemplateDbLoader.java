/*
 * Declares the loading contract for portfolio templates; the implementation is obtained through
 * the Default factory, keyed by TYPE. Each lookup comes in a pair: one form takes only its key,
 * the other runs on a Connection the caller supplies.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;
import java.util.List;

public interface PortfolioTemplateDbLoader extends Loader
{
  public static final String TYPE = "PortfolioTemplateDbLoader";

  /**
   * Resolves the implementation registered under TYPE; PortfolioTemplateDbLoaderEx reuses this
   * same type name.
   */
  public static final DbLoaderFactory<PortfolioTemplateDbLoader> Default =
    DbLoaderFactory.newInstance(PortfolioTemplateDbLoader.class,
                                   PortfolioTemplateDbLoader.TYPE);  
  
  public PortfolioTemplate loadById(Id templateId) throws KeyNotFoundException, PersistenceException;

  public PortfolioTemplate loadById(Id templateId, Connection connection) throws KeyNotFoundException, PersistenceException;

  public List<PortfolioTemplate> loadAll() throws KeyNotFoundException, PersistenceException;

  public List<PortfolioTemplate> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
