package blackboard.platform.query.impl;

import blackboard.platform.query.Criterion;

/**
 * <code>AliasedCriterion</code> is an abstract base implement of
 * {@link Criterion} that applies an alias.
 * 
 */
public abstract class AliasedCriterion implements Criterion
{
    /** Instance variables */
    private final String _alias;
    
    
    /** Constructor */
    public AliasedCriterion(String alias)
    {
        // May be null. Subclasses pass it, with the column name, to getColumns and getBinder.
        _alias = alias;
    }
    
    /** Instance methods */
    public String getAlias()
    {
        return _alias;
    }
}
