package blackboard.platform.query.impl;

import blackboard.platform.query.GroupBy;
import blackboard.platform.query.QueryContext;

/**
 * <code>AbstractGroupBy</code> is an abstract implementation of
 * {@link GroupBy}.
 * 
 */
public abstract class AbstractGroupBy implements GroupBy
{
    /** Instance variables */
    private final QueryContext _queryContext;
    private final String _defaultAlias;
    
    
    /** Constructor */
    
    /**
     * Construct an <code>AbstractGroupBy</code> with the given <code>QueryContext</code>.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>GroupBy</code>.
     */
    public AbstractGroupBy(QueryContext queryContext)
    {
        // With no default alias, columns added without an explicit alias carry none.
        this(queryContext, null);
    }
    
    /**
     * Construct an <code>AbstractGroupBy</code> with the given <code>QueryContext</code> and defaultAlias.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>GroupBy</code>.
     * @param defaultAlias The optional alias to use in construct the GROUP BY if one is not explicity provided on column add.
     */
    public AbstractGroupBy(QueryContext queryContext, String defaultAlias)
    {
        _queryContext = queryContext;
        
        // Kept for subclasses via getDefaultAlias. Unlike AbstractCriteria and AbstractOrderBy, no
        // builder is created here.
        _defaultAlias = defaultAlias;
    }
    
    /** Instance methods */
    protected String getDefaultAlias()
    {
        return _defaultAlias;
    }
    
    /**
     * The same context this GroupBy was created with; it is final and never replaced.
     */
    public QueryContext getQueryContext()
    {
        return _queryContext;
    }
}
