/*
 * Saves and deletes PortfolioCourse rows using PortfolioCourseDbMap.MAP. The no-connection methods
 * pass null to the Connection overloads, which call the inherited doPersist or runQuery.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.service.PortfolioCourseDbPersister;

import java.sql.Connection;

/**
 * Implementation of the PortfolioCourseDbPersister
 */
public class PortfolioCourseDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioCourseDbPersister
{
  /**
   * Default constructor
   */
  public PortfolioCourseDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(PortfolioCourse portfolioCourse) throws ValidationException, PersistenceException
  {
    persist(portfolioCourse, null);
  }
  
  @Override
  public void persist(PortfolioCourse portfolioCourse, Connection con) throws ValidationException, PersistenceException
  {
    // The columns written, and which properties count as input, come from the mappings in
    // PortfolioCourseDbMap.MAP.
    doPersist(PortfolioCourseDbMap.MAP, portfolioCourse, con);
  }
  
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes by the "id" property, which the map ties to the pk1 column.
    runQuery(new DeleteByIdQuery(PortfolioCourseDbMap.MAP, "id", id), con);
  }
}
