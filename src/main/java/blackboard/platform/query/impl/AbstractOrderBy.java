package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

/**
 * <code>AbstractOrderBy</code> is an abstract implementation of
 * {@link OrderBy} that provides delegation to an {@link OrderBuilder}.
 *
 * 
 */
public abstract class AbstractOrderBy implements OrderBy
{
    /** Instance variables */
    private final QueryContext _queryContext;
    private final OrderBuilder _defaultBuilder;
    
    
    /** Constructor */
    
    /**
     * Construct an <code>AbstractOrderBy</code> with the given <code>QueryContext</code>.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>OrderBy</code>.
     */
    public AbstractOrderBy(QueryContext queryContext)
    {
        // A null alias gives a default builder that applies no alias scoping.
        this(queryContext, null);
    }
    
    /**
     * Construct an <code>AbstractOrderBy</code> with the given <code>QueryContext</code> and alias.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>OrderBy</code>.
     * @param alias The optional alias to apply to order rules created by this <code>OrderBy</code>.
     */
    public AbstractOrderBy(QueryContext queryContext, String alias)
    {
        _queryContext = queryContext;
        
        // createBuilder is abstract and is called during construction, after the context is
        // assigned. Subclass fields are not yet set, so an override must not depend on them.
        _defaultBuilder = createBuilder(alias);
    }
    
    /** Instance methods */
    public QueryContext getQueryContext()
    {
        return _queryContext;
    }
    
    protected OrderBuilder getDefaultBuilder()
    {
        return _defaultBuilder;
    }
 
    /**
     * Returns the generated ORDER BY text.
     */
    public String toString()
    {
        return generateSql();
    }
    
    
    /** OrderBuilder implementation */
    public Order ascending(String column)
    {
        // Both order methods forward to the default builder, so they carry the construction alias.
        return getDefaultBuilder().ascending(column);
    }

    public Order descending(String column)
    {
        return getDefaultBuilder().descending(column);
    }
}
