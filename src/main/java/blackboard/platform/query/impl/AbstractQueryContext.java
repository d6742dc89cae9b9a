package blackboard.platform.query.impl;

import blackboard.platform.query.Criteria;
import blackboard.platform.query.GroupBy;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

/**
 * <code>AbstractQueryContext</code> is an abstract implementation of
 * {@link QueryContext} that creates the simple implementations of
 * {@link Criteria}, {@link OrderBy} and {@link GroupBy}.
 *
 * 
 */
public abstract class AbstractQueryContext implements QueryContext
{
    /** Instance methods */
    
    /**
     * {@inheritDoc}
     */
    public Criteria createCriteria(String... alias)
    {
        // Only the first alias is used and any extra ones are ignored. A null or empty array means
        // no alias.
        return new SimpleCriteria(this, (alias == null || alias.length == 0 ? null : alias[0]));
    }
    
    /**
     * {@inheritDoc}
     */
    public OrderBy createOrderBy(String... alias)
    {
        // Same alias rule as createCriteria: first element only, or null.
        return new SimpleOrderBy(this, (alias == null || alias.length == 0 ? null : alias[0]));
    }
    
    /**
     * {@inheritDoc}
     */
    public GroupBy createGroupBy(String... alias)
    {
        // Same alias rule as createCriteria: first element only, or null.
        return new SimpleGroupBy(this, (alias == null || alias.length == 0 ? null : alias[0]));
    }
}
