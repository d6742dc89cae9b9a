package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A <code>Criterion</code> is a fragment of the WHERE clause in a SQL statement.
 *
 * @see Criteria
 * 
 */
public interface Criterion
{
    /**
     * Generate the SQL corresponding to this <code>Restiction</code>.
     * 
     * @return The SQL for this <code>Restiction</code>.
     */
    public String generateSql(Criteria criteria);
    
    /**
     * Bind all required values to a {@link PreparedStatement}.
     * Note that the index value must be incremented appropriately if
     * any bind values are used.  The <code>BindIndex</code> class
     * provides the utility for doing so.
     * 
     * @param stmt The target statement.
     * @param index The bind index.
     * 
     * @throws SQLException
     * 
     * @see BindIndex
     */
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException;
}
