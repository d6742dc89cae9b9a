package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A <code>Binder</code> knows how to bind a specific value onto a {@link PreparedStatement}.
 *
 * 
 */
public interface Binder
{
    /**
     * Bind the value to a {@link PreparedStatement}.
     * 
     * @param stmt The statement to bind to.
     * @param index The current bind index.
     * @param value The value to bind.
     * 
     * @throws SQLException
     */
    void bind(PreparedStatement stmt, BindIndex index, Object value) throws SQLException;
}
