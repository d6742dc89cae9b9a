package blackboard.platform.query;

/**
 * A <code>OrderBuilder</code> is a builder for {@link Order}.
 *
 * 
 */
public interface OrderBuilder
{
    // Various expression methods
    
    public Order ascending(String column);
    /**
     * Counterpart of ascending; the SQL comes later from Order.generateSql(OrderBy).
     */
    public Order descending(String column);
}
