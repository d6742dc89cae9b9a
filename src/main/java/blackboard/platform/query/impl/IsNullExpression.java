/*
 * Builds an IS NULL or IS NOT NULL test over every column the name maps to, and binds nothing.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;

import java.sql.PreparedStatement;

/**
 * A <code>IsNullExpression</code> is a {@link Criterion} that test
 * a column is NULL or NOT NULL. 
 *
 * 
 */
public class IsNullExpression extends AliasedCriterion {
    /** Instance Variables */
    private final String _name;
    private boolean _not = false;

    /** Constructor */

    public IsNullExpression(String alias, String name)
    {
        this(alias, name, false);
    }

    public IsNullExpression(String alias, String name, boolean not)
    {
        super(alias);

        _name = name;
        _not = not;
    }

    /** Object methods */

    public String generateSql(Criteria criteria) {
        StringBuilder buf = new StringBuilder();
        String[] columns = criteria.getQueryContext().getColumns(getAlias(), _name);

        // Each mapped column gets its own test, joined with AND. Columns a and b with not set give
        // a IS NOT NULL AND b IS NOT NULL, and no columns give an empty string.
        for (String column : columns) {
            if (buf.length() > 0)
                buf.append(" AND ");

            buf.append(column);
            buf.append(" IS");

            if (_not)
                buf.append(" NOT");

            buf.append(" NULL");
        }

        return buf.toString();
    }

    /**
     * No placeholders are written, so the index is left unchanged for later criteria.
     */
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
    {
    }
}
