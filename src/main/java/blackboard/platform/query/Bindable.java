package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A type that can likely be bound to a {@link PreparedStatement}.
 *
 * 
 */
public interface Bindable
{
    /**
     * Bind the item to a {@link PreparedStatement}.
     * 
     * @param stmt The statement to bind to.
     * @param index The current bind index.
     * 
     * @throws SQLException
     */
    void bind(PreparedStatement stmt, BindIndex index) throws SQLException;
}
