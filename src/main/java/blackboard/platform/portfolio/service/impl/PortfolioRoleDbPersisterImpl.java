/*
 * Saves and deletes portfolio roles through the role map. Each overload without a connection
 * passes null to the form that takes one, so the same write can run alone or on a caller's
 * connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.service.PortfolioRoleDbPersister;

import java.sql.Connection;

public class PortfolioRoleDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioRoleDbPersister
{

  public PortfolioRoleDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(PortfolioRole PortfolioRole) throws ValidationException, PersistenceException {
    persist(PortfolioRole, null);
  }

  @Override
  public void persist(PortfolioRole PortfolioRole, Connection con) throws ValidationException, PersistenceException {
    doPersist(PortfolioRoleDbMap.MAP, PortfolioRole, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // Deletes the row whose "id" property equals the given id; that property name must match the
    // role map's key mapping.
    runQuery(new DeleteByIdQuery(PortfolioRoleDbMap.MAP, "id",
            id), con);
  }
}
