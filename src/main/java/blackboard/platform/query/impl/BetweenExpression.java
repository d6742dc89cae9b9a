/*
 * Builds a column BETWEEN ? AND ? condition and binds its low and high bounds through the column's
 * binder.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;
import blackboard.platform.query.Criteria;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A <code>BetweenExpression</code> is a {@link Criterion}
 * that tests a column lies between a low and a high value. 
 *
 * 
 */
public class BetweenExpression extends AliasedCriterion
{
    /** Instance variables */
    private final String _name;
    private final Object _low;
    private final Object _high;
    
    
    /** Constructor */
    
    public BetweenExpression(String alias, String name, Object low, Object high)
    {
        super(alias);
        _name = name;
        _low = low;
        _high = high;
    }
    
    
    /** Object methods */
    public String generateSql(Criteria criteria)
    {
        String[] columns = criteria.getQueryContext().getColumns(getAlias(), _name);

        // A single BETWEEN fits only one mapped column. A name that maps to two or more columns,
        // or to none, throws IllegalArgumentException.
        if (columns.length != 1)
            throw new IllegalArgumentException("Between criterion can only apply to one column.");

        StringBuilder buf = new StringBuilder();

        buf.append(columns[0]);
        buf.append(" BETWEEN ? AND ?");

        return buf.toString();
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
        Binder b = criteria.getQueryContext().getBinder(getAlias(), _name);
        
        // Order matters: low fills the first placeholder and high the second. Each bind call is
        // left to move the shared index, so with a binder that uses one slot per value and an
        // index of 3, low goes to 3 and high to 4.
        b.bind(stmt, index, _low);
        b.bind(stmt, index, _high);
    }
}
