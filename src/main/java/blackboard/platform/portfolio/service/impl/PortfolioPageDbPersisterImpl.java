/*
 * Writes portfolio pages and their content links. It saves or deletes a page row, reorders a page,
 * saves or removes batches of links, and copies a page together with its content. Batch and copy
 * work runs as a DatabaseTransaction, on the caller's connection when one is given and otherwise
 * through the default connection manager. Link rows are written with the mapping that each link's
 * content object supplies, so a single batch can span different link tables. The copy loads the
 * source page's content through the page loader before it saves the new page.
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
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContent;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersisterEx;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioPageDbPersisterEx
{
  public PortfolioPageDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(final PortfolioPage portfolioPage) throws ValidationException, PersistenceException
  {
    persist(portfolioPage, null);
  }

  @Override
  public void persist(final PortfolioPage portfolioPage, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(PortfolioPageDbMap.MAP, portfolioPage, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Removes only the row matched on the page map's id property.
    runQuery(new DeleteByIdQuery(PortfolioPageDbMap.MAP, "id", id), con);
  }

  @Override
  public void changeDisplayOrder(final int newPos, final int oldPos, final PortfolioPage portfolioPage, final ReorderListTransaction.reorderType moveUpOrDown, final ReorderListTransaction.objectType object)
      throws ValidationException, PersistenceException
  {
    changeDisplayOrder(newPos, oldPos, portfolioPage, moveUpOrDown, object, null);
  }
  
  @Override
  public void changeDisplayOrder(final int newPos, final int oldPos, final PortfolioPage portfolioPage, final ReorderListTransaction.reorderType moveUpOrDown, final ReorderListTransaction.objectType object, Connection con)
    throws ValidationException, PersistenceException
  {
    // The positions, the page id and the portfolio id go to ReorderListTransaction together with
    // the base persister's _pm. The override below lets that transaction save the moved page with
    // the page map.
    new ReorderListTransaction(_pm, oldPos, newPos, portfolioPage.getId(), portfolioPage.getPortfolioId(), moveUpOrDown, object)
    {
      @Override
      protected void persist(Connection con) throws ValidationException, PersistenceException
      {
        // Uses the connection the transaction passes in, not the outer con, so this save is part
        // of the reorder's work.
        doPersist(PortfolioPageDbMap.MAP, portfolioPage, con);
      }

    }.perform(con);

  }

  @Override
  public void persistContent(final List<? extends PortfolioPageContentLink> ppclList, Connection con) throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        for(PortfolioPageContentLink ppcl : ppclList)
        {
          // Links in one list may belong to different content types, so the mapping is taken from
          // each link's own content object.
          doPersist(ppcl.getPortfolioPageContent().getPortfolioPageContentMapping(), ppcl, con);
        }

      }};
    try
    {
      // A null connection lets the default manager supply one for the transaction. Otherwise the
      // work runs on the caller's connection.
      if(con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch(ValidationException e)
    {
      // Validation failures from doPersist are wrapped, so callers only have to handle the
      // PersistenceException the signature declares.
      throw new PersistenceException(e);
    }
  }

  @Override
  public void persistContent(final List<? extends PortfolioPageContentLink> ppclList) throws PersistenceException
  {
    persistContent(ppclList, null);
  }

  @Override
  public void removeContent(final List<PortfolioPageContentLink> ppclList, Connection con) throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {
      @Override
      public void run(Connection con) throws PersistenceException
      {
        for(PortfolioPageContentLink ppcl : ppclList)
        {
          // look up Mapping for object to be removed
          runQuery(new DeleteByIdQuery(ppcl.getPortfolioPageContent().getPortfolioPageContentMapping(), "id", ppcl.getId()), con);
        }
      }
    };

    try
    {
      if(con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch(ValidationException e)
    {
      // performTransaction can throw ValidationException even though this run declares none, so it
      // is wrapped the same way as in persistContent.
      throw new PersistenceException(e);
    }
  }

  @Override
  public void removeContent(final List<PortfolioPageContentLink> ppclList) throws PersistenceException
  {
    removeContent(ppclList, null);
  }

  @Override
  public PortfolioPage copy(final PortfolioPage source, final boolean copyFrozenContent) throws ValidationException, PersistenceException
  {
    return copy(source, copyFrozenContent, null);
  }

  @Override
  public PortfolioPage copy(final PortfolioPage source, final boolean copyFrozenContent, Connection con) throws ValidationException, PersistenceException
  {
    final class CopyTransaction extends DatabaseTransaction
    {
      /**
       * Holds the saved page so the method can return it once the transaction has finished.
       */
      private PortfolioPage _target;

      CopyTransaction()
      {
        super(CopyTransaction.class.getName());
      }

      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        _target = source;
        PortfolioPageDbLoader loader = PortfolioPageDbLoader.Default.getInstance();
        // Content is looked up by the source page id, so it has to be loaded before the id is
        // reset below.
        List<PortfolioPageContentLink> pageContents = loader.loadContent(source.getId(), con);

        // Clearing the id before the save gives the copy its own identity. The links below are
        // created with _target.getId() read after this save.
        _target.setId(Id.UNSET_ID);
        doPersist(PortfolioPageDbMap.MAP, _target, con);
        if (pageContents != null && !pageContents.isEmpty())
        {
          for (PortfolioPageContentLink content : pageContents)
          {
            // This condition holds only when the link is not live and copyFrozenContent is false;
            // in that case the new page shares the existing content object. Live content, and
            // frozen content when copyFrozenContent is true, go to the else branch and are copied.
            if(!content.isLive() && (content.isLive() || !copyFrozenContent))
            {
              // link the new page to the existing PortfolioPageContent Object
              PortfolioPageContent oldContent = content.getPortfolioPageContent();
              // The new link keeps the source link's display order, so content appears on the copy
              // in the same sequence.
              PortfolioPageContentLink newContentLink = oldContent.createPortfolioPageContentLink(_target.getId(), content.getDisplayOrder());
              doPersist(newContentLink.getPortfolioPageContent().getPortfolioPageContentMapping(), newContentLink, con);
            }
            else
            {
              // The content is copied on the transaction's connection, so the new content and its
              // link commit or roll back together with the page.
              PortfolioPageContent newContent = content.copy(con);
              PortfolioPageContentLink newContentLink = newContent.createPortfolioPageContentLink(_target.getId(), content.getDisplayOrder());
              doPersist(newContentLink.getPortfolioPageContent().getPortfolioPageContentMapping(), newContentLink, con);
            }
          }
        }
      }

      public PortfolioPage getTarget()
      {
        return _target;
      }
    }

    CopyTransaction ct = new CopyTransaction();
    // Unlike persistContent, this method does not wrap a ValidationException from the copy, so it
    // reaches the caller.
    if (con == null)
      ConnectionManager.getDefaultInstance().performTransaction(ct);
    else
      ConnectionManager.getDefaultInstance().performTransaction(ct, con);

    // getTarget is read only after performTransaction returns, by which time run has set it.
    return ct.getTarget();
  }
}
