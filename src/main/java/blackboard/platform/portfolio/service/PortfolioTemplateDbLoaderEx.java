/*
 * Widens the template loader with search by PortfolioTemplateSearch criteria and with loading of
 * available templates and available basic templates, each in pairs with and without a caller
 * Connection.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * Extended version of PortfolioTemplateDbLoader that adds search and availability loading methods
 */
public interface PortfolioTemplateDbLoaderEx extends PortfolioTemplateDbLoader {
  /**
   * Built with the base interface's TYPE, so both Default factories look up the same registered
   * name. This field hides the inherited Default field.
   */
  public static final DbLoaderFactory<PortfolioTemplateDbLoaderEx> Default =
    DbLoaderFactory.newInstance(PortfolioTemplateDbLoaderEx.class, PortfolioTemplateDbLoader.TYPE);

  /**
   * Takes the criteria collected in a PortfolioTemplateSearch, whose query selects only templates
   * with a null work context.
   */
  public List<PortfolioTemplate> search(PortfolioTemplateSearch search) throws KeyNotFoundException, PersistenceException;

  public List<PortfolioTemplate> search(PortfolioTemplateSearch search, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  public List<PortfolioTemplate> loadAllAvailable() throws KeyNotFoundException, PersistenceException;

  public List<PortfolioTemplate> loadAllAvailable(Connection con) throws KeyNotFoundException, PersistenceException;
  
  public List<PortfolioTemplate> loadAllAvailableBasicTemplates() throws KeyNotFoundException, PersistenceException;

  public List<PortfolioTemplate> loadAllAvailableBasicTemplates(Connection con) throws KeyNotFoundException, PersistenceException;
}
