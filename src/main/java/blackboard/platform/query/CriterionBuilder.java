/*
 * Declares the factory methods that turn a column name and values into Criterion objects for a
 * WHERE clause. AbstractCriteria forwards each of them to a builder made by createBuilder, so the
 * alias given there scopes the column.
 */
package blackboard.platform.query;

/**
 * A <code>CriterionBuilder</code> is a builder for {@link Criteria}.
 *
 * 
 */
public interface CriterionBuilder
{
    // Various expression methods
    
    public Criterion equal(String column, Object value);
    public Criterion equal(String column, String value, boolean ignoreCase);
    public Criterion notEqual(String column, Object value);
    public Criterion lessThan(String column, Object value);
    public Criterion greaterThan(String column, Object value);
    public Criterion lessThanEqual(String column, Object value);
    public Criterion greaterThanEqual(String column, Object value);
    public Criterion between(String column, Object low, Object high);
    /**
     * Returns a ListCriterion so that more values can be appended with addValue after creation.
     */
    public ListCriterion in(String column, Object... values);
    public ListCriterion in(String column, boolean ignoreCase, Object... values);
    public Criterion like(String column, String value, boolean lowercase);
    public Criterion like(String column, String value, boolean lowercase, boolean db2blob);
    public Criterion isNull(String column);
    public Criterion isNotNull(String column);
    public Criterion not(Criterion criterion);
    /**
     * These return Junction so that further criteria can be added later through add.
     */
    public Junction or(Criterion... criteria);
    public Junction and(Criterion... criteria);
    public Criterion clobIsNotNull(String column);
}
