package blackboard.platform.query;

/**
 * <code>GroupBy</code> is a collection of GROUP BY expressions
 * that is added to a {@link Query}.
 * 
 */
public interface GroupBy
{
    /**
     * Add a column to the GROUP BY clause to this <code>GroupBy</code>.
     * 
     * @param column  The name of column to with which group data.
     * 
     * @return This <code>GroupBy</code>
     */
    public GroupBy add(String column);
    
    /**
     * Add a column to the GROUP BY clause to this <code>GroupBy</code>.
     * 
     * @param alias  The alias of column to with which group data.
     * @param column  The name of column to with which group data.
     * 
     * @return This <code>GroupBy</code>
     */
    public GroupBy add(String alias, String column);

    /**
     * Return the {@link QueryContext} for this <code>GroupBy</code>.
     * 
     * @return The <code>QueryContext</code> for this <code>GroupBy</code>.
     */
    public QueryContext getQueryContext();
    
    /**
     * Generate the SQL GROUP BY clause corresponding to this <code>GroupBy</code>.
     * 
     * @return The SQL GROUP BY clause.
     */
    public String generateSql();
    
    /**
     * Return true if the <code>GroupBy</code> is empty; false otherwise.
     * 
     * @return boolean.
     */
    public boolean isEmpty();
}
