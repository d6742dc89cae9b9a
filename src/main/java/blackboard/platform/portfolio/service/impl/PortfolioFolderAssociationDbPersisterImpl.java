/*
 * Saves and deletes PortfolioFolderAssociation rows using PortfolioFolderAssociationDbMap. Each
 * operation has a form without a Connection that passes null to the form taking one. persist hands
 * the whole object to doPersist, while deleteById removes a row by the id property alone.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;

import java.sql.Connection;

public class PortfolioFolderAssociationDbPersisterImpl extends NewBaseDbPersister<PortfolioFolderAssociation> implements PortfolioFolderAssociationDbPersister
{

  public PortfolioFolderAssociationDbPersisterImpl()
  {
    // The constructor passes false to NewBaseDbPersister, as the folder persister's constructor
    // also does.
    super(false);
  }

  @Override
  public void persist(PortfolioFolderAssociation assoc)
      throws ValidationException, PersistenceException
  {
    persist(assoc, null);
  }

  @Override
  public void persist(PortfolioFolderAssociation assoc, Connection con)
      throws ValidationException, PersistenceException
  {
    doPersist(PortfolioFolderAssociationDbMap.MAP, assoc, con);
  }

  @Override
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // DeleteByIdQuery matches on the mapped id property, so only the pk1 column decides which row
    // is removed. No other field of the stored association is consulted.
    runQuery(new DeleteByIdQuery(PortfolioFolderAssociationDbMap.MAP, "id", id), con);
  }
}
