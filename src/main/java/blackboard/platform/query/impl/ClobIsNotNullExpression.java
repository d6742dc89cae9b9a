package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.QueryContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A <code>ClobIsNotNullExpression</code> is a {@link Criterion}
 * that that test a CLOB column is not NULL. 
 *
 * 
 */
public class ClobIsNotNullExpression extends AliasedCriterion
{
    /** Instance Variables */
    private final String _name;
    
    
    /** Constructor */
    
    public ClobIsNotNullExpression(String alias, String name)
    {
        super(alias);
        
        _name = name;
    }
    
    /** Object methods */

    public String generateSql(Criteria criteria) {
        StringBuilder buf = new StringBuilder();
        String[] columns = criteria.getQueryContext().getColumns(getAlias(), _name);
        
        for (String column : columns) {
            if (buf.length() > 0)
                buf.append(" AND ");
            
            // Non-null is tested as a positive content length with a vendor function. Several
            // mapped columns are joined with AND. Generic databases yield an empty fragment.
            if (criteria.getQueryContext().getDatabaseType() == QueryContext.DatabaseType.Oracle
                || criteria.getQueryContext().getDatabaseType() == QueryContext.DatabaseType.MySql)
                buf.append("length(").append(column).append(") > 0");
            else if (criteria.getQueryContext().getDatabaseType() == QueryContext.DatabaseType.SqlServer)
                buf.append("DATALENGTH(").append(column).append(") > 0");
            else
                return "";
        }
        
        return buf.toString();
    }
    
    /**
     * The generated SQL has no placeholders, so the index is left unchanged.
     */
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
    }
}
