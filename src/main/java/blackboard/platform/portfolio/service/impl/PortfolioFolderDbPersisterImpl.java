/*
 * Saves and deletes PortfolioFolder rows through PortfolioFolderDbMap, in the same pattern as the
 * association persister. Overloads without a Connection pass null, persist delegates to doPersist
 * with the folder map, and deleteById runs a DeleteByIdQuery on the id property.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.service.PortfolioFolderDbPersister;

import java.sql.Connection;

public class PortfolioFolderDbPersisterImpl extends NewBaseDbPersister<PortfolioFolder> implements PortfolioFolderDbPersister
{

  public PortfolioFolderDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(PortfolioFolder portfolioFolder)
      throws ValidationException, PersistenceException
  {
    persist(portfolioFolder, null);
  }

  @Override
  public void persist(PortfolioFolder portfolioFolder, Connection con)
      throws ValidationException, PersistenceException
  {
    doPersist(PortfolioFolderDbMap.MAP, portfolioFolder, con);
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
    // Only the folder row with this pk1 is deleted. This method does not touch the folder's
    // association rows or its ancestor and descendant rows.
    runQuery(new DeleteByIdQuery(PortfolioFolderDbMap.MAP, "id", id), con);
  }
}
