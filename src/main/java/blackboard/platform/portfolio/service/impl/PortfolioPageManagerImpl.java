/*
 * Exposes portfolio page operations as unchecked calls. Each method gets a loader or persister
 * through its Default.getInstance() accessor, delegates one call, and wraps checked failures in a
 * RuntimeException. deleteById reads the page and its ordered siblings before deleting. It then
 * lowers later pages' display orders by one through savePortfolioPage. The two reorder methods
 * differ only in the direction constant they pass to changeDisplayOrder. The three-argument
 * savePortfolioPage runs the page write, the stamping of new content links with the page id, and
 * the additions and removals inside one DatabaseTransaction on one connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbPersisterEx;
import blackboard.platform.portfolio.service.PortfolioPageManager;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageManagerImpl
		implements PortfolioPageManager
{

	/**
	 * Returns the loader's list as is. Any exception, checked or not, is printed and rethrown
	 * wrapped, so callers only ever see a RuntimeException.
	 */
	public List<PortfolioPage> getPageListByPortfolioId(Id portfolioId) {

		try {
			return PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(portfolioId);
		} catch (Exception e) {
			 e.printStackTrace();
             throw new RuntimeException("error while loading all portfolio pages for a portfolio  ", e);
		}

	}


	public void savePortfolioPage(PortfolioPage page) {

		try {
			PortfolioPageDbPersister.Default.getInstance().persist(page);
		} catch (Exception e) {
			 e.printStackTrace();
             throw new RuntimeException("error while persisting portfolio page on save ", e);
		}

	}

	/**
	 * The page and its siblings are read first, while the page still exists. A display order of
	 * -1, or one at or beyond the list size, skips the renumbering. Otherwise every entry from the
	 * list index equal to the deleted order to the end has its order decremented and is saved. For
	 * example, order 2 in a five-page list rewrites indices 2, 3 and 4. Any failure, such as a
	 * null page reaching getPortfolioId, ends in a RuntimeException without the cause attached.
	 */
	@Transaction
	public void deleteById(Id id) {

		try {
			PortfolioPageDbPersister persister = PortfolioPageDbPersister.Default.getInstance();
			PortfolioPage page  = getPortfolioPageById(id);
			List<PortfolioPage> pageList = getListByPortfolioIdOrderBydisplay(page.getPortfolioId());
			int order = page.getDisplayOrder();
			int listSize = pageList.size();

			persister.deleteById(id);
			if(order != -1 && order < listSize){
				PortfolioPage portfolioPage ;
				for(int j=order ; j< listSize ; ++j){
					portfolioPage = pageList.get(j);
					portfolioPage.setDisplayOrder(portfolioPage.getDisplayOrder()-1);
					savePortfolioPage(portfolioPage);
				}
			}
		} catch (Exception e) {

			throw new RuntimeException("Error while deleting portfolio page by id");
		}

    }

	public PortfolioPage getPortfolioPageById(Id pageId) {
		try {
			return PortfolioPageDbLoader.Default.getInstance().loadById(pageId);
		} catch (Exception e) {
			 e.printStackTrace();
             throw new RuntimeException("error while loading portfolio page for modify ", e);
		}
	}


	public PortfolioPageTemplate getPortfolioPageTemplate(Id pageTemplateId) {
		try {
			return PortfolioPageTemplateDbLoader.Default.getInstance().loadById(pageTemplateId);
		} catch (Exception e) {
			 e.printStackTrace();
             throw new RuntimeException("error while loading portfolio page template instruction", e);
		}
	}


	public PortfolioTemplate getPortfolioTemplate(Id templateId) {
		try {
			return PortfolioTemplateDbLoader.Default.getInstance().loadById(templateId);
		} catch (Exception e) {
			 e.printStackTrace();
             throw new RuntimeException("error while loading portfolio template ", e);
		}
	}


	/**
	 * The ordering comes from the loader's query. deleteById uses a page's display order directly
	 * as an index into this list.
	 */
	public List<PortfolioPage> getListByPortfolioIdOrderBydisplay(Id portfolioId) {
		try {
			return PortfolioPageDbLoader.Default.getInstance().getListByPortfolioIdOrderByDisplay(portfolioId);
		} catch (Exception e) {
			 e.printStackTrace();
 			throw new RuntimeException("error while loading portfolio page odering by display order ", e);
		}
	}


	/**
	 * Only the moveUp constant distinguishes this method from
	 * changeDisplayOrderFromHigherToLowerOrder. Both tag the object type as portfolioPage for
	 * changeDisplayOrder.
	 */
	public void changeDisplayOrderFromLowerToHigherOrder(int newPosition, int oldPosition,
			PortfolioPage page) {
		try {
			PortfolioPageDbPersisterEx.Default.getInstance().changeDisplayOrder(newPosition, oldPosition, page,ReorderListTransaction.reorderType.moveUp, ReorderListTransaction.objectType.portfolioPage);
		} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException("error while persisting the order while reordering from a smaller order to a higher order ", e);
		}


	}


	public void changeDisplayOrderFromHigherToLowerOrder(int newPosition, int oldPosition,
			PortfolioPage page) {
		try {
			PortfolioPageDbPersisterEx.Default.getInstance().changeDisplayOrder(newPosition, oldPosition,page,ReorderListTransaction.reorderType.moveDown, ReorderListTransaction.objectType.portfolioPage);
		} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException("error while persisting the order while reordering from a higher to smaller order ", e);
		}

	}


	/**
	 * Only PersistenceException is wrapped. AccessException is declared and passes through, and
	 * any other runtime exception propagates unchanged.
	 */
	public void saveContent(List<PortfolioPageContentLink> ppclList)
			throws AccessException {
		try {
			PortfolioPageDbPersisterEx.Default.getInstance().persistContent(ppclList);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
	}


	public List<PortfolioPageContentLink> getContent(Id pageId)
			throws AccessException {
		try {
			return PortfolioPageDbLoader.Default.getInstance().loadContent(pageId);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
	}


	public void removeContent(List<PortfolioPageContentLink> ppclList)
			throws AccessException {
		try {
			PortfolioPageDbPersisterEx.Default.getInstance().removeContent(ppclList);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}

	}

	public void savePortfolioPage(final PortfolioPage page,
			final List<PortfolioPageContentLink> additions,
			final List<PortfolioPageContentLink> removals) throws AccessException {
        try
        {
            ConnectionManager.getDefaultInstance().performTransaction(
                new DatabaseTransaction(getClass().getName())
                {
                    public void run(Connection con) throws PersistenceException, ValidationException
                    {
                    	PortfolioPageDbPersisterEx pp = PortfolioPageDbPersisterEx.Default.getInstance();
                    	// The page is written first and its id is read afterwards, so each
                    	// addition is stamped with the id as it stands after the write.
                    	pp.persist(page, con);
                    	Id pageId = page.getId();
                       	for(PortfolioPageContentLink ppcl: additions){
                       		ppcl.setPortfolioPageId(pageId);
                       	}
                    	// Additions are written before removals, all on the connection con
                    	// supplied by performTransaction. A failure in any step escapes run and is
                    	// rethrown as a RuntimeException.
                    	pp.persistContent(additions,con);
                    	pp.removeContent(removals,con);
                    }
                });
        }
        catch(Exception e)
        {
                throw new RuntimeException(e);
        }

	}

}
