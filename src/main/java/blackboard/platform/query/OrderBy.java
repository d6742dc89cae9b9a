package blackboard.platform.query;

/**
 * <code>OrderBy</code> is a collection of {@link Order}
 * that is added to a {@link Query}.
 *
 * 
 */
public interface OrderBy extends OrderBuilder
{
    /**
     * Create an <code>OrderBuilder</code> specific to this <code>OrderBy</code>.
     * 
     * @param alias The table alias to use for scoping the Order.
     * 
     * @return An <code>OrderBuilder</code>.
     */
    public OrderBuilder createBuilder(String... alias);
    
    /**
     * Add a <code>Order</code> to this <code>OrderBy</code>.
     * 
     * @param  restiction The <code>Order</code> to add.
     * 
     * @return This <code>OrderBy</code>.
     */
    public OrderBy add(Order restiction);
    
    /**
     * Return the {@link QueryContext} for this <code>OrderBy</code>.
     * 
     * @return The <code>QueryContext</code> for this <code>OrderBy</code>.
     */
    public QueryContext getQueryContext();
    
    /**
     * Generate the SQL ORDER BY clause corresponding to this <code>OrderBy</code>.
     * 
     * @return The SQL ORDER BY clause.
     */
    public String generateSql();
    
    /**
     * Return true if the <code>OrderBy</code> is empty; false otherwise.
     * 
     * @return boolean.
     */
    public boolean isEmpty();
}
