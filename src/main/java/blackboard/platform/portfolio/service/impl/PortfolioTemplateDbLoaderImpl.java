/*
 * Reads portfolio templates through simple selects on PortfolioTemplateDbMap, with no joins. Each
 * method without a connection delegates to its overload with a null connection. The overloads
 * differ in the filter they add: by id, none, available only, or available with no work context;
 * search instead runs a query supplied by a PortfolioTemplateSearch.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioTemplateSearch;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * DbLoader implementation for the PortfolioTemplate
 *
 */
public class PortfolioTemplateDbLoaderImpl extends NewBaseDbLoader<PortfolioTemplate> implements PortfolioTemplateDbLoaderEx
{

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public PortfolioTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public PortfolioTemplate loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    // Filters on the mapped "id" property, and loadObject turns the matching row into one
    // template.
    query.addWhere("id", id);
    return (PortfolioTemplate) loadObject(query, con);
  }

  @Override
  public List<PortfolioTemplate> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<PortfolioTemplate> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    // With no filter, every template row is loaded, whether available or not.
    return loadList(query, con);
  }

  @Override
  public List<PortfolioTemplate> loadAllAvailable() throws KeyNotFoundException, PersistenceException
  {
    return loadAllAvailable(null);
  }

  @Override
  public List<PortfolioTemplate> loadAllAvailable(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    // Keeps only rows whose "available" property is true.
    query.addWhere("available", true);
    return loadList(query, con);
  }

  @Override
  public List<PortfolioTemplate> loadAllAvailableBasicTemplates() throws KeyNotFoundException, PersistenceException
  {
    return loadAllAvailableBasicTemplates(null);
  }

  @Override
  public List<PortfolioTemplate> loadAllAvailableBasicTemplates(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    Criteria crit = query.getCriteria();
    // Both criteria are added to the same Criteria, so a template must have no work context and
    // also be available; a template tied to a work context is left out even when it is available.
    crit.add(crit.isNull("workContextId"));
    crit.add(crit.equal("available", true));
    return loadList(query, con);
  }

  @Override
  public List<PortfolioTemplate> search(PortfolioTemplateSearch query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The search object builds the whole query, so the filtering depends entirely on it; this
    // method only runs that query.
    return loadList(query.getQuery(), con);
  }

  @Override
  public List<PortfolioTemplate> search(PortfolioTemplateSearch query) throws KeyNotFoundException,
      PersistenceException
  {
    return search(query, null);
  }

}
