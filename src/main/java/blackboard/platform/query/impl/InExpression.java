/*
 * Builds a column IN (...) condition from a mutable list of values. It writes either one
 * placeholder per value or, when the list holds exactly one Subquery, that subquery's SQL.
 * generateSql and bind apply the same Subquery test and the same lower-casing test, so the
 * placeholders written and the values bound stay matched.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.ListCriterion;
import blackboard.platform.query.Subquery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * An <code>InExpression</code> is a {@link Criterion} that compares
 * a column to a list of values, that can possibly be bound to a {@link PreparedStatement}. 
 *
 * 
 */
public class InExpression extends AliasedCriterion implements ListCriterion
{
    /** Instance Variables */
    private final String _name;
    private final List<Object> _list = new LinkedList<Object>();
    private boolean _caseInsensitive = false;
    
    
    /** Constructor */
    
    public InExpression(String alias, String name, Object... values)
    {
        super(alias);
        
        _name = name;
        _list.addAll(Arrays.asList(values));
    }
    
    public InExpression(String alias, String name, boolean caseInsensitive, Object... values)
    {
        this(alias, name, values);
        _caseInsensitive = caseInsensitive;
    }
    
    
    // Utility methods
    
    private boolean needsConversionToLowerCase(Criteria criteria)
    {
        // Lower-casing applies only if it was requested and the database type is not flagged
        // case-insensitive. SqlServer is flagged, so it compares values as they are, while Oracle
        // wraps the column in LOWER.
        return (_caseInsensitive && !criteria.getQueryContext().getDatabaseType().isCaseInsensitive());
    }
    
    private void toCase(String column, StringBuilder buf, Criteria criteria)
    {
        if (needsConversionToLowerCase(criteria))
        {
            buf.append("LOWER(").append(column).append(')');
        } else 
        {
            buf.append(column);
        }
    }
    
    /** Object methods */

    public String generateSql(Criteria criteria)
    {
        String[] columns = criteria.getQueryContext().getColumns(getAlias(), _name);

        if (columns.length != 1)
            throw new IllegalArgumentException("In criterion can only apply to one column.");
        
        StringBuilder buf = new StringBuilder();

        toCase(columns[0], buf, criteria);
        buf.append(" IN (");
        
        // A lone Subquery is expanded inline. If any other entry sits beside it, it is treated as
        // a plain value and given a placeholder.
        if (_list.size() == 1 && _list.get(0) instanceof Subquery)
        {
            Subquery sq = (Subquery)_list.get(0);
            buf.append(sq.generateSql(criteria));
        } else {
            boolean firstValue = true;

            // One placeholder per entry, separated by commas: three values give (?, ?, ?).
            for (int i = 0; i < _list.size(); i++)
            {
                if (!firstValue)
                    buf.append(", ");

                buf.append('?');
                firstValue = false;
            }
        }
        
        buf.append(')');

        return buf.toString();
    }
    
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
        Binder b = criteria.getQueryContext().getBinder(getAlias(), _name);
        
        if (_list.size() == 1 && _list.get(0) instanceof Subquery)
        {
            Subquery sq = (Subquery)_list.get(0);
            sq.bind(stmt, index, criteria);
        } else
        {
            // Values are bound in list order to match the placeholders. When lower-casing, each
            // value is turned into a string first, so the number 5 binds as "5" and null binds as
            // the text "null".
            for (Object value : _list)
            {
                // in the case where we don't support case insensitive comparison, let's make sure the bindtext is lowercase
                Object searchTerm = (needsConversionToLowerCase(criteria))? String.valueOf(value).toLowerCase() : value;
                b.bind(stmt, index, searchTerm);
            }
        }
    }


    /**
     * Values added after generateSql change the placeholder count, so the SQL and the binding must
     * be produced from the same list state.
     */
    public ListCriterion addValue(Object value)
    {
        _list.add(value);
        return this;
    }

}
