package blackboard.platform.query;

/**
 * <code>QueryContext</code> is provider of needed
 * information for {@link Query} classes
 *
 * 
 */
public interface QueryContext
{
    public DatabaseType getDatabaseType();
    
    /**
     * Create a new <code>Criteria</code>.
     * 
     * @return a new <code>Criteria</code>.
     */
    public Criteria createCriteria(String... alias);
    
    /**
     * Create a new <code>OrderBy</code>.
     * 
     * @return a new <code>OrderBy</code>.
     */
    public OrderBy createOrderBy(String... alias);
    
    /**
     * Create a new <code>GroupBy</code>.
     * 
     * @return a new <code>GroupBy</code>.
     */
    public GroupBy createGroupBy(String... alias);
    
    /**
     * Return the <code>Binder</code> for the given alias/column name combination.
     * 
     * @param alias The alias.
     * @param columnName The column name.
     * 
     * @return The <code>Binder</code> for the given alias/column name combination.
     */
    public Binder getBinder(String alias, String columnName);
    
    /**
     * Return array of columns for the given alias/column name combination.
     * 
     * @param alias The alias.
     * @param columnName The column name.
     * 
     * @return The columns for the given alias/column name combination.
     */
    public String[] getColumns(String alias, String columnName);
    
    public enum DatabaseType
    {
        /**
         * Only SqlServer passes true; the other constants use the no-argument constructor and
         * report false.
         */
        Generic, Oracle, SqlServer(true), MySql;
        
        /** Instance Variables */
        private boolean _caseInsensitive = false;
        
        /** Constructor */
        private DatabaseType()
        {
            // Constants declared without an argument are case-sensitive.
            this(false);
        }
        
        private DatabaseType(boolean caseInsensitive)
        {
            _caseInsensitive = caseInsensitive;
        }
        
        /** Instance Methods */
        public boolean isCaseInsensitive()
        {
            // InExpression reads this to decide whether a case-insensitive match needs LOWER() and
            // lowercased bind values. It wraps the column only when this returns false.
            return _caseInsensitive;
        }
    }
}
