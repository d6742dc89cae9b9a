/*
 * Service layer for page templates. Reads go straight to the page template loader, and writes go
 * to the persister, with link changes grouped into one database transaction. Every public method
 * turns any exception into a RuntimeException, most after printing the stack trace, so callers see
 * no checked exceptions. Saving a page runs the page write, then the link additions, then the link
 * removals on one connection. That order matters because additions are stamped with the page id
 * before they are written. Reordering maps the two public directions onto the persister's moveUp
 * and moveDown types.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageTemplateManager;
import blackboard.util.CollectionUtils;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageTemplateManagerImpl implements PortfolioPageTemplateManager
{

    @Override
    public List<PortfolioPageTemplate> getPageTemplateByPrtflTmpltId(Id portfolioTemplateId)
    {
        try
        {
            return PortfolioPageTemplateDbLoader.Default.getInstance().loadByPortfolioTemplateId(portfolioTemplateId);
        }catch(Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while loading all portfolio page templates for a portfolio template ", exception);
        }
    }

    @Override
    public List<PortfolioPageContentTemplateLink> getPortfolioPageContentTemplateLinks(Id pageTemplateId)
    {
        try
        {
            List<PortfolioPageContentTemplateLink>links = PortfolioPageTemplateDbLoader.Default.getInstance().loadContent(pageTemplateId);
            return links;
        }catch(Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while loading artifact template links for Portfolio Template ", exception);
        }
    }


    @Override
    public void savePortfolioPageTemplateLinks(String[] additions, String[] removals)
    {
        // The link lists are built from the string arrays before the transaction opens, outside
        // its connection.
        PortfolioPageTemplateAndArtifactLinksService pageAndArtifactLinkService = new PortfolioPageTemplateAndArtifactLinksService();
        final List<PortfolioPageContentTemplateLink> additionsList = pageAndArtifactLinkService.getAdditionLinks(additions);
        final List<PortfolioPageContentTemplateLink> removalsList = pageAndArtifactLinkService.getRemovedLinks(removals);
        try
        {
            ConnectionManager.getDefaultInstance().performTransaction(
                    new DatabaseTransaction(getClass().getName())
                    {
                        @Override
                        public void run(Connection con) throws PersistenceException
                        {
                            // Both list helpers are given this transaction's connection, so the
                            // persister's list operations run on it rather than starting their
                            // own.
                            PortfolioPageTemplateDbPersister persister = PortfolioPageTemplateDbPersister.Default.getInstance();
                            // Additions are written before removals; the helpers skip a null or
                            // empty list.
                            persistAddedArtifactTemplates(additionsList, con, persister);
                            persistRemovedArtifactTemplates(removalsList, con, persister);
                        }
                    }
            );

        }catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void savePortfolioPageTemplate(final PortfolioPageTemplate portfolioPageTemplate, final List<PortfolioPageContentTemplateLink> additions,
                                          final List<PortfolioPageContentTemplateLink> removals)
    {
        try
        {
            ConnectionManager.getDefaultInstance().performTransaction(
                    new DatabaseTransaction(getClass().getName())
                    {
                        @Override
                        public void run(Connection con) throws PersistenceException, ValidationException
                        {
                            PortfolioPageTemplateDbPersister persister= PortfolioPageTemplateDbPersister.Default.getInstance();
                            // The page is written first so that getId below returns the id of the
                            // stored page, which every addition is then stamped with.
                            persister.persist(portfolioPageTemplate, con);
                            // Null or empty additions skip the stamping, and the same check inside
                            // the helper then skips the write.
                            if(!CollectionUtils.isEmpty(additions))
                            {
                                for(PortfolioPageContentTemplateLink ppcl: additions)
                                {
                                    ppcl.setPortfolioPageTemplateId(portfolioPageTemplate.getId());
                                }
                            }
                            persistAddedArtifactTemplates(additions, con, persister);
                            persistRemovedArtifactTemplates(removals, con, persister);
                        }
                    }

            );

        }catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private void persistRemovedArtifactTemplates(List<PortfolioPageContentTemplateLink> removals, Connection con, PortfolioPageTemplateDbPersister persister) throws PersistenceException
    {
        // This guard keeps null lists away from the persister, whose loop would fail on null.
        if(!CollectionUtils.isEmpty(removals))
        {
            persister.removeContent(removals, con);
        }
    }

    private void persistAddedArtifactTemplates(List<PortfolioPageContentTemplateLink> additions, Connection con, PortfolioPageTemplateDbPersister persister) throws PersistenceException
    {
        if(!CollectionUtils.isEmpty(additions))
        {
            persister.persistContent(additions, con);
        }
    }

    @Override
    public void deleteById(Id id)
    {
        try
        {
            // Deletion goes through the persister's one-argument form, so it runs without a shared
            // connection.
            PortfolioPageTemplateDbPersister.Default.getInstance().deleteById(id);
        }catch(Exception exception)
        {
            throw new RuntimeException("Error while deleting portfolio page templates by id");
        }
    }

    @Override
    public PortfolioPageTemplate getPortfolioPageTemplateById(Id pageTemplateId)
    {
        try
        {
            return PortfolioPageTemplateDbLoader.Default.getInstance().loadById(pageTemplateId);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while loading portfolio page templates for modify ", exception);
        }
    }

    @Override
    public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId)
    {
        try
        {
            // The loader does the ordering by display order; this method only forwards the call
            // and wraps errors.
            return PortfolioPageTemplateDbLoader.Default.getInstance().getListByPrtflTmpltIdOrderBydisplay(portfolioTemplateId);
        }catch(Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while loading portfolio page templates odering by display order ", exception);
        }
    }

    @Override
    public void changeDisplayOrderFromLowerToHigherOrder(int newPosition, int oldPosition, PortfolioPageTemplate pageTemplate)
    {
        try
        {
            // Moving from a lower to a higher order is passed as moveUp, with the new position
            // before the old, as the persister expects.
            PortfolioPageTemplateDbPersister.Default.getInstance().changeDisplayOrder(newPosition, oldPosition, pageTemplate, ReorderListTransaction.reorderType.moveUp, ReorderListTransaction.objectType.portfolioPageTemplate);
        }catch(Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while persisting the order while reordering from a smaller order to a higher order ", exception);
        }
    }

    @Override
    public void changeDisplayOrderFromHigherToLowerOrder(int newPosition, int oldPosition, PortfolioPageTemplate pageTemplate)
    {
        try
        {
            // Moving from a higher to a lower order is passed as moveDown, again with the new
            // position before the old.
            PortfolioPageTemplateDbPersister.Default.getInstance().changeDisplayOrder(newPosition, oldPosition, pageTemplate, ReorderListTransaction.reorderType.moveDown, ReorderListTransaction.objectType.portfolioPageTemplate);
        }catch(Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException("error while persisting the order while reordering from a higher to smaller order ", exception);
        }
    }

}
