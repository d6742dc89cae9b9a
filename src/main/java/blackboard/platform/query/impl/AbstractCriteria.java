/*
 * Implements the criterion factory side of Criteria by forwarding every call to a single default
 * builder, while subclasses supply createBuilder, add, generateSql, bind and isEmpty. The
 * constructor builds that default builder once from the alias it is given, so every criterion made
 * through this object carries the same alias. toString shows the SQL the subclass generates at
 * that moment.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Junction;
import blackboard.platform.query.ListCriterion;
import blackboard.platform.query.QueryContext;

/**
 * <code>AbstractCriteria</code> is an abstract implementation of
 * {@link Criteria} that provides delegation to an {@link CriterionBuilder}.
 *
 * 
 */
public abstract class AbstractCriteria implements Criteria
{
    /** Instance variables */
    private final CriterionBuilder _defaultBuilder;
    /**
     * Kept so that criteria created here can reach column mapping, binders and the database type
     * through getQueryContext.
     */
    private final QueryContext _queryContext;
    
    
    /** Constructor */
    
    /**
     * Construct an <code>AbstractCriteria</code> with the given <code>QueryContext</code>.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>Criteria</code>.
     */
    public AbstractCriteria(QueryContext queryContext)
    {
        // The null here has type String, so varargs wraps it: createBuilder receives a one-element
        // array holding null rather than an empty array.
        this(queryContext, null);
    }
    
    /**
     * Construct an <code>AbstractCriteria</code> with the given <code>QueryContext</code> and alias.
     * 
     * @param queryContext The <code>QueryContext</code> to associate with this <code>Criteria</code>.
     * @param alias The optional alias to apply to criteria created by this <code>Criteria</code>.
     */
    public AbstractCriteria(QueryContext queryContext, String alias)
    {
        // Assigned before createBuilder runs so that an override calling getQueryContext sees it.
        // Fields declared in a subclass still hold their defaults during this call, because the
        // subclass constructor has not yet run.
        _queryContext = queryContext;
        
        _defaultBuilder = createBuilder(alias);
    }
    
    /** Instance methods */
    public QueryContext getQueryContext()
    {
        return _queryContext;
    }
    
    protected CriterionBuilder getDefaultBuilder()
    {
        return _defaultBuilder;
    }
    
    public String toString()
    {
        return generateSql();
    }
    
    
    /** CriterionBuilder implementation */
    public Criterion equal(String column, Object value)
    {
        // Each builder method only returns the new criterion and nothing here adds it, so callers
        // must pass it to add to include it in the SQL.
        return getDefaultBuilder().equal(column, value);
    }

    public Criterion equal(String column, String value, boolean ignoreCase)
    {
        return getDefaultBuilder().equal(column, value, ignoreCase);
    }
    
    public Criterion notEqual(String column, Object value)
    {
        return getDefaultBuilder().notEqual(column, value);
    }

    public Criterion lessThan(String column, Object value)
    {
        return getDefaultBuilder().lessThan(column, value);
    }

    public Criterion greaterThan(String column, Object value)
    {
        return getDefaultBuilder().greaterThan(column, value);
    }

    public Criterion lessThanEqual(String column, Object value)
    {
        return getDefaultBuilder().lessThanEqual(column, value);
    }

    public Criterion greaterThanEqual(String column, Object value)
    {
        return getDefaultBuilder().greaterThanEqual(column, value);
    }

    public Criterion between(String column, Object low, Object high)
    {
        return getDefaultBuilder().between(column, low, high);
    }

    public ListCriterion in(String column, Object... values)
    {
        return getDefaultBuilder().in(column, values);
    }

    public ListCriterion in(String column, boolean ignoreCase, Object... values)
    {
        return getDefaultBuilder().in(column, ignoreCase, values);
    }

    public Criterion like(String column, String value, boolean lowercase)
    {
        return getDefaultBuilder().like(column, value, lowercase);
    }

    public Criterion like(String column, String value, boolean lowercase,
            boolean db2blob)
    {
        return getDefaultBuilder().like(column, value, lowercase, db2blob);
    }

    public Criterion isNull(String column)
    {
        return getDefaultBuilder().isNull(column);
    }

    public Criterion isNotNull(String column)
    {
        return getDefaultBuilder().isNotNull(column);
    }

    /**
     * Negation, OR and AND wrap criteria passed in by the caller, which may have been made by
     * another builder with a different alias.
     */
    public Criterion not(Criterion criterion)
    {
        return getDefaultBuilder().not(criterion);
    }

    public Junction or(Criterion... criteria)
    {
        return getDefaultBuilder().or(criteria);
    }

    public Junction and(Criterion... criteria)
    {
        return getDefaultBuilder().and(criteria);
    }

    public Criterion clobIsNotNull(String column)
    {
        return getDefaultBuilder().clobIsNotNull(column);
    }
}
