/*
 * Reads PortfolioCourse rows through select queries built on PortfolioCourseDbMap.MAP. Each method
 * without a Connection passes null to its overload with a Connection, which builds the query and
 * hands it to the inherited loadObject or loadList.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.service.PortfolioCourseDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation for PortfolioCourseDbLoader
 */
public class PortfolioCourseDbLoaderImpl extends NewBaseDbLoader<PortfolioCourse> implements PortfolioCourseDbLoader
{

  @Override
  public PortfolioCourse loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Null connection is forwarded unchanged to the base loader, as in every no-connection
    // overload here.
    return loadById(id, null);
  }

  @Override
  public PortfolioCourse loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // "id" is the property name from PortfolioCourseDbMap, which the map ties to the pk1 column.
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  @Override
  public List<PortfolioCourse> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<PortfolioCourse> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // No where clause, so every row in the mapped table is returned.
    return loadList(query, con);
  }

  @Override
  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

  @Override
  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // Filters on the portfolioId property (the prtfl_pk1 column); one portfolio can link to
    // several courses, hence loadList rather than loadObject.
    query.addWhere("portfolioId", portfolioId);
    return loadList(query, con);
  }
  
}
