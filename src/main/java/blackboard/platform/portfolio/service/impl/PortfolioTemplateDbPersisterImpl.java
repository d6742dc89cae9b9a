/*
 * Saves and deletes portfolio templates together with the portfolio style each template points to.
 * Both operations run inside a DatabaseTransaction. The connection-less overloads pass null, which
 * makes the connection manager run the transaction on its own. A given connection instead has the
 * work joined to that connection. On first insert a template with no style gets a new style built
 * on the layout whose layout id is "default". Deleting removes the template row first and then its
 * style.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;

import java.sql.Connection;
import java.util.Collection;

public class PortfolioTemplateDbPersisterImpl extends NewBaseDbPersister<PortfolioTemplate> implements PortfolioTemplateDbPersister
{

	public PortfolioTemplateDbPersisterImpl()
	{
		super(false);
	}

	@Override
	public void persist(PortfolioTemplate portfolioTemplate)
	    throws ValidationException, PersistenceException
	{
		// A null connection selects the self-managed transaction branch below.
		persist(portfolioTemplate, null);

	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateDbPersister#persist(blackboard.platform.portfolio.PortfolioTemplate,
	 *      java.sql.Connection)
	 */
	@Override
	public void persist(final PortfolioTemplate portfolioTemplate, Connection con)
	    throws ValidationException, PersistenceException
	{
		// The run parameter con shadows the outer con; inside run it is the transaction's
		// connection.
		DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {

			@Override
			public void run(Connection con)
			    throws PersistenceException, ValidationException
			{
				// Portfolio Style
				if (PersistUtil.willRequireInsert(portfolioTemplate.getId()))
				{
					// A style is created only for a template about to be inserted that has no set
					// style id. Updates never get a new style.
					Id styleId = portfolioTemplate.getPortfolioStyleId();
					if (styleId == null || !styleId.isSet())
					{
						// use the default layout
						PortfolioStyle ps = new PortfolioStyle();
						Id layoutId = null;
						// Scans all layouts for the first whose layout id equals "default". With
						// no match, layoutId stays null.
						Collection<PortfolioLayout> layoutList = PortfolioStyleDbLoader.Default.getInstance()
						    .getAllPortfolioLayouts(con);
						for (PortfolioLayout layout : layoutList)
						{
							if ("default".equals(layout.getLayoutId()))
							{
								layoutId = layout.getId();
								break;
							}
						}

						if (layoutId != null && layoutId.isSet())
						{
							ps.setPortfolioLayoutId(layoutId);
						}
						else
						{
							// Without a default layout no style can be built, so the insert is
							// stopped before any row is written.
							throw new IllegalStateException();
						}

						// The style is persisted first so that its generated id exists to be
						// stored in the template's portfolioStyleId column.
						PortfolioStyleDbPersister.Default.getInstance().persist(ps, con);
						portfolioTemplate.setPortfolioStyleId(ps.getId());
					}
				}
				
				// Runs for both inserts and updates, after any default style has been attached.
				doPersist(PortfolioTemplateDbMap.MAP, portfolioTemplate, con);        
			}
		};

		// Null means no caller transaction, so the manager supplies one; otherwise the work joins
		// the given connection.
		if (con == null)
		{
			ConnectionManager.getDefaultInstance().performTransaction(dt);
		}
		else
		{
			ConnectionManager.getDefaultInstance().performTransaction(dt, con);
		}
	}

	@Override
	public void deleteById(Id id)
	    throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	/*
	     * This method deletes first the Portfolio Template, then its Portfolio Style,
	     * so that the style does not remain orphan.
	     * 
	     * @see blackboard.platform.portfolio.service.PortfolioTemplateDbPersister#deleteById(blackboard.persist.Id,
	     *      java.sql.Connection)
	     */
	@Override
	public void deleteById(final Id id, Connection c)
	    throws KeyNotFoundException, PersistenceException
	{
		// Loads the template first because its style id is needed after its row is gone.
		DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) {

			@Override
			public void run(Connection con)
			    throws PersistenceException
			{
				PortfolioTemplate pt;
				try
				{
					// An id with no template ends the transaction without deleting anything or
					// raising an error.
					pt = PortfolioTemplateDbLoader.Default.getInstance().loadById(id, con);
				}
				catch (KeyNotFoundException knfe)
				{
					//if key not found, silently return
					return;
				}
				// Deletes the template row before its style, using the style id read from the
				// loaded template.
				runQuery(new DeleteByIdQuery(PortfolioTemplateDbMap.MAP, "id", id), con);
				PortfolioStyleDbPersister.Default.getInstance().deleteById(pt.getPortfolioStyleId(), con);
			}
		};

		try
		{
			if (c == null)
			{
				ConnectionManager.getDefaultInstance().performTransaction(dt);
			}
			else
			{
				ConnectionManager.getDefaultInstance().performTransaction(dt, c);
			}
		}
		catch (ValidationException e)
		{
			// The transaction may throw ValidationException, but this method declares only
			// persistence exceptions, so it is wrapped.
			throw new PersistenceException(e);
		}
	}

}
