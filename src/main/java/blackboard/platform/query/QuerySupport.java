package blackboard.platform.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <code>QuerySupport</code> is support - i.e. convenience methods
 * for additional query condition operations - for queries.
 *
 * 
 */
public class QuerySupport implements CriteriaSource, Bindable
{
    /** The QueryContext */
    protected QueryContext _queryContext;
    
    /** The Criteria assoicated with this */
    protected Criteria _criteria = null;
    
    /** The ordry by associated with this */
    protected OrderBy _orderBy = null;
    
    /** The groupBy assoicated with this */
    protected GroupBy _groupBy = null;
    
    
    /** Constructor */
    
    /**
     * Create a <code>QuerySupport</code> with the given context.
     * 
     * A Criteria can be obtained using the {@link #getCriteria()} method.
     * The Criteria will be created with the provided context.
     * 
     * @param context The query context to use.
     */
    public QuerySupport(QueryContext context)
    {
        // Criteria, OrderBy and GroupBy start null and are created lazily from this context by
        // their getters.
        _queryContext = context;
    }
    
    
    /** Instance methods */
    
    /**
     * Return the {@link QueryContext} associated with this <code>QuerySupport</code>.
     * 
     * @return The <code>QueryContext</code> associated with this <code>QuerySupport</code>.
     */
    public QueryContext getQueryContext()
    {
        return _queryContext;
    }
    
    /**
     * Return true if this <code>QuerySupport</code> has criteria; false otherwise.
     * 
     * @return True if this <code>QuerySupport</code> has criteria; false otherwise.
     */
    public boolean containsCriteria()
    {
        // Unlike getCriteria, this never creates a Criteria. A criteria that was never requested,
        // or is empty, counts as absent.
        return (_criteria != null && !_criteria.isEmpty());
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized Criteria getCriteria()
    {
        // Synchronized so concurrent first calls share one instance. The Criteria is created with
        // no alias.
        if (_criteria == null)
            _criteria = _queryContext.createCriteria();
        
        return _criteria;
    }
    
    /**
     * Return true if this <code>QuerySupport</code> has orderBy; false otherwise.
     * 
     * @return True if this <code>QuerySupport</code> has orderBy; false otherwise.
     */
    public boolean containsOrderBy()
    {
        return (_orderBy != null && !_orderBy.isEmpty());
    }
    
    /**
     * Return the <code>OrderBy</code> associated with this <code>QuerySupport</code>.
     * 
     * An <code>OrderBy</code> instance will be created and returned if
     * one is not already registered.
     * 
     * @return The <code>OrderBy</code> associated with this <code>QuerySupport</code>.
     */
    public synchronized OrderBy getOrderBy()
    {
        // Lazily created with no alias, under the same lock as getCriteria.
        if (_orderBy == null)
            _orderBy = _queryContext.createOrderBy();
        
        return _orderBy;
    }
    
    /**
     * Return true if this <code>QuerySupport</code> has groupBy; false otherwise.
     * 
     * @return True if this <code>QuerySupport</code> has groupBy; false otherwise.
     */
    public boolean containsGroupBy()
    {
        return (_groupBy != null && !_groupBy.isEmpty());
    }
    
    /**
     * Return the <code>GroupBy</code> associated with this <code>QuerySupport</code>.
     * 
     * An <code>GroupBy</code> instance will be created and returned if
     * one is not already registered.
     * 
     * @return The <code>GroupBy</code> associated with this <code>QuerySupport</code>.
     */
    public synchronized GroupBy getGroupBy()
    {
        // Lazily created with no alias, under the same lock as the other getters.
        if (_groupBy == null)
            _groupBy = _queryContext.createGroupBy();
        
        return _groupBy;
    }
    
    /**
     * Prepare a statement returning the provided columns 
     * filtered by the configured criteria.
     * 
     * @param columns A comma seperated list of columns to return.
     * @param conn The <code>Connection</code> to use.
     * 
     * @return A prepared statement filtered to look for objects in the objectList.
     */
    public PreparedStatement prepareStatement(String columns, Connection conn) throws SQLException
    {
        // The SQL must be generated before binding so that the placeholders exist. Binding uses
        // the same state, so criteria added in between would leave the statement and its bindings
        // out of step.
        PreparedStatement stmt = conn.prepareStatement(generateSql(columns));
        
        bind(stmt);
        
        return stmt;
    }
    
    /**
     * Generate a SQL SELECT statement for the provided columns and configured criteria clause.
     * 
     * @return A SELECT statement filtered to look for objects in the objectList.
     */
    public String generateSql(String columns)
    {
        // columns becomes the leading text unchanged; nothing else is added before it. For
        // example, "SELECT id FROM t" with criteria "x = ?" yields "SELECT id FROM t WHERE x = ?".
        StringBuilder buf = new StringBuilder(columns);
        
        // Add criteria clause
        if (containsCriteria())
            buf.append(" WHERE ").append(_criteria.generateSql());
        
        // Add GroupBy clause
        if (containsGroupBy())
            buf.append(" GROUP BY ").append(_groupBy.generateSql());
        
        // Add OrderBy clause
        if (containsOrderBy())
            buf.append(" ORDER BY ").append(_orderBy.generateSql());
        
        // Clauses are appended in the order SQL requires: WHERE, then GROUP BY, then ORDER BY.
        // Empty or absent parts are omitted entirely.
        return buf.toString();
    }
    
    /**
     * Bind the configured criteria to the statement, starting at bind index 1.
     */
    public void bind(PreparedStatement stmt) throws SQLException
    {
        // A fresh index starts at parameter 1, so this is for statements whose only placeholders
        // come from this object.
        bind(stmt, new BindIndex());
    }
    
    /**
     * {@inheritDoc}
     */
    public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
    {
        // Only the criteria binds values. GROUP BY and ORDER BY contribute no placeholders, and an
        // absent or empty criteria leaves the index unchanged.
        if (containsCriteria())
            _criteria.bind(stmt, index);
    }
    
    
    /** Utility methods */
    public static final String[] aliasColumns(String[] columns, String alias)
    {
        // A null alias returns the same array untouched. Otherwise a new array is built, e.g.
        // {"id","name"} with "u" gives {"u.id","u.name"}.
        if (alias != null)
        {
            String[] tmp = new String[columns.length];
            
            for (int i = 0; i < columns.length; i++)
                tmp[i] = alias + '.' + columns[i];
            
            columns = tmp;
        }
        
        return columns;
    }



}
