/*
 * Reads portfolio user rows, which link a user to a portfolio, through the PortfolioUserDbMap
 * mapping. Each overload without a connection passes null to the one that takes a connection.
 * Queries use loadObject for single results and loadList for lists. The user-and-type lookup joins
 * the portfolio table to filter on the portfolio's basic flag.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioUserDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.sql.Connection;
import java.util.List;

public class PortfolioUserDbLoaderImpl extends NewBaseDbLoader<PortfolioUser> implements PortfolioUserDbLoader
{
	/**
	 * Table aliases for the join in loadByUserIdAndType; the criteria builders use them to tell
	 * which table a property belongs to.
	 */
	public static final String PORTFOLIO_USER_ALIAS = "a";
	public static final String PORTFOLIO_ALIAS = "p";
	
	@Override
	public PortfolioUser loadById(Id id)
	    throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	
	@Override
	public PortfolioUser loadById(Id id, Connection con)
	    throws KeyNotFoundException, PersistenceException
	{
		// Filters on the mapped id property, so at most one row can match.
		SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
		query.addWhere("id", id);
		return loadObject(query, con);
	}
	
	
	@Override
	public List<PortfolioUser> loadAll()
		 throws PersistenceException
	{
		 return loadAll(null);
	}

	@Override
	public List<PortfolioUser> loadAll(Connection con)
		 throws PersistenceException
	{
		 // No where clause, so every row of prtfl_user is returned.
		 SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
		 return loadList(query, con);
	}
	 
	@Override
	public List<PortfolioUser> loadByPortfolioId(Id portfolioId)
	    throws PersistenceException
	{
		return loadByPortfolioId(portfolioId, null);
	}

	@Override
	public List<PortfolioUser> loadByPortfolioId(Id portfolioId, Connection con)
	    throws PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
		query.addWhere("portfolioId", portfolioId);
		return loadList(query, con);
	}

	
	@Override
	public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId, Connection con)
		 throws PersistenceException
	{
		// Both conditions are added to one query, so it looks for the row that has this portfolio
		// and this user.
		SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
		query.addWhere("portfolioId", portfolioId);
		query.addWhere("userId", userId);
		return loadObject(query, con);
	}
	
	@Override
	public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId)
		 throws PersistenceException
	{
		return loadByPortfolioIdAndUserId(portfolioId, userId, null);
	}
	
	/**
	 * @see blackboard.platform.portfolio.service.PortfolioUserDbLoader#loadByUserIdAndType(blackboard.persist.Id, boolean)
	 */
	@Override
	public List<PortfolioUser> loadByUserIdAndType(Id userId,
			boolean personal) throws PersistenceException {
		return loadByUserIdAndType(userId, personal, null);
	}
	
	/**
	 * Loads the portfolio users of the given user whose portfolio's "basic" flag matches personal.
	 */
	@Override
	public List<PortfolioUser> loadByUserIdAndType(Id userId, boolean personal, Connection con) throws PersistenceException
	{
		// Portfolio user rows are selected under alias "a". The portfolio map is joined in under
		// alias "p" only to reach its basic flag.
		SimpleJoinQuery query = new SimpleJoinQuery(PortfolioUserDbMap.MAP, PORTFOLIO_USER_ALIAS);
		
		query.setSingleObject(true);
		// Inner join on the portfolio's id and the portfolio user's portfolioId, so a user row
		// with no matching portfolio is left out.
		query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, PORTFOLIO_ALIAS, "id", "portfolioId", false);
		Criteria c = query.getCriteria();
		Criterion userCriterion = c.createBuilder(PORTFOLIO_USER_ALIAS).equal("userId", userId);
		// Boolean.valueOf wraps the primitive for the criterion; personal true selects portfolios
		// whose basic flag is true, false the rest.
		Criterion portfolioCriterion = c.createBuilder(PORTFOLIO_ALIAS).equal("basic", Boolean.valueOf(personal));
		// The two conditions are joined with and, so a row must belong to this user and to a
		// portfolio of the requested type.
		c.add(c.and(userCriterion, portfolioCriterion));
		
		return loadList(query, con);
	}

}
