package blackboard.platform.query;

/**
 * An <code>Order</code> is a fragment of the ORDER BY clause in a SQL statement.
 *
 * @see Criteria
 * 
 */
public interface Order
{
    /**
     * Generate the SQL corresponding to this <code>Order</code>.
     * 
     * @return The SQL for this <code>Order</code>.
     */
    public String generateSql(OrderBy orderBy);
}
