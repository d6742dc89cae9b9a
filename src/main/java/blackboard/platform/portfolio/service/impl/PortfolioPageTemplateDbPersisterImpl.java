/*
 * Writes page templates, and the links that attach content to them, through the page template map
 * and through a mapping each link supplies. Each public operation has a form without a connection
 * that delegates with null, and a form that takes one, so callers such as the manager can put
 * several writes on one connection. Reordering is handed to a reorder transaction whose persist
 * hook writes the moved page back. The two list operations run their loops in a database
 * transaction of their own or on the caller's connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;

import java.sql.Connection;
import java.util.List;

/**
 * Concrete implementation of {@link PortfolioPageTemplateDbPersister}
 */
public class PortfolioPageTemplateDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioPageTemplateDbPersister
{
  /**
   * Default constructor
   */
  public PortfolioPageTemplateDbPersisterImpl()
  {
    super(false);
  }


  @Override
  public void persist(PortfolioPageTemplate portfolioTemplate) throws ValidationException, PersistenceException
  {
    persist(portfolioTemplate, null);
  }

  @Override
  public void persist(PortfolioPageTemplate portfolioTemplate, Connection con) throws ValidationException,
      PersistenceException
  {
    doPersist(PortfolioPageTemplateDbMap.MAP, portfolioTemplate, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes by the "id" property of the page template map; the rows that link content to the
    // page go with it by a foreign key.
    runQuery(new DeleteByIdQuery(PortfolioPageTemplateDbMap.MAP, "id",
        id), con);
  }

  @Override
  public void changeDisplayOrder(final int newPos, final int oldPos, final PortfolioPageTemplate portfolioPageTemplate, final ReorderListTransaction.reorderType moveUpOrDown, final ReorderListTransaction.objectType object)
      throws ValidationException, PersistenceException
  {
    changeDisplayOrder(newPos, oldPos, portfolioPageTemplate, moveUpOrDown, object, null);
  }

  @Override
  public void changeDisplayOrder(final int newPos, final int oldPos, final PortfolioPageTemplate portfolioPageTemplate, final ReorderListTransaction.reorderType moveUpOrDown, final ReorderListTransaction.objectType object, Connection con)
      throws ValidationException, PersistenceException
  {
    // The reorder transaction takes the old position before the new one, the reverse of this
    // method's parameter order, along with the page id and the owning portfolio template id;
    // direction and object type come straight from the caller.
    new ReorderListTransaction(_pm, oldPos, newPos, portfolioPageTemplate.getId(), portfolioPageTemplate.getPortfolioTemplateId(), moveUpOrDown, object)
    {
      @Override
      protected void persist(Connection con) throws ValidationException, PersistenceException
      {
        // The reorder transaction calls this hook with its own connection, which shadows the
        // caller's, and the moved page template is saved through the page template map.
        doPersist(PortfolioPageTemplateDbMap.MAP, portfolioPageTemplate, con);
      }
    }.perform(con);
  }

  @Override
  public void persistContent(final List<PortfolioPageContentTemplateLink> pctlList, Connection con) throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        for(PortfolioPageContentTemplateLink pctl : pctlList)
        {
          // The mapping is read from each link rather than from a fixed map, so the table written
          // depends on the link.
          DbObjectMap newMap = pctl.getPortfolioPageContentTemplateMapping();
          doPersist(newMap, pctl, con);
        }
      }
    };

    try
    {
      // With a null connection the connection manager runs the transaction by itself; otherwise
      // the loop runs on the given connection. An empty list writes nothing, and a null list fails
      // in the loop.
      if(con == null)
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      }
      else
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    }
    catch (ValidationException e)
    {
      // The method declares only PersistenceException, so validation failures from doPersist are
      // wrapped in one.
      throw new PersistenceException(e);
    }
  }

  @Override
  public void removeContent(final List<PortfolioPageContentTemplateLink> pctlList, Connection con) throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      @Override
      public void run(Connection con) throws PersistenceException
      {
        for(PortfolioPageContentTemplateLink pctl : pctlList)
        {
          // Each link is deleted by its own id through its own mapping, on the transaction's
          // connection.
          runQuery(new DeleteByIdQuery(pctl.getPortfolioPageContentTemplateMapping(), "id", pctl.getId()), con);
        }
      }
    };

    try
    {
      if(con == null)
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      }
      else
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }
}
