/*
 * Forwards init and unmarshall unchanged to one delegate unmarshaller and returns its result as
 * is.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DbUnmarshallerWrapper implements DbUnmarshaller
{
    /**
     * There is no null check, so a null delegate fails at the first init call.
     */
    private final DbUnmarshaller _delegate;

    public DbUnmarshallerWrapper(DbUnmarshaller delegate)
    {
        _delegate = delegate;
    }

    @Override
    public void init(Container container, ResultSet rst)
    {
        _delegate.init(container, rst);
    }

    @Override
    public Object unmarshall()
            throws SQLException, PersistenceException
    {
        return _delegate.unmarshall();
    }
}
