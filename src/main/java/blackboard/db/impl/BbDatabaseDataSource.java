/*
 * Exposes a named BbDatabase, or its statistics instance, as a JDBC DataSource. Each getConnection
 * looks the database up by key and returns a ConnectionWrapper whose close returns the connection
 * to that database's ConnectionManager.
 */
package blackboard.db.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;

public class BbDatabaseDataSource extends BaseDataSource {
    public BbDatabaseDataSource(String connectionPoolKey) {
        this(connectionPoolKey, false);
    }

    public BbDatabaseDataSource(String connectionPoolKey, boolean isStats) {
        _key = connectionPoolKey;
        _stats = isStats;
    }

    public Connection getConnection() throws SQLException {
        try {
            // The database is looked up on every call rather than cached in the constructor; the
            // isStats flag chooses between the statistics instance and the regular instance.
            BbDatabase db = _stats ? BbDatabase.getStatisticsInstance(_key) : BbDatabase.getInstance(_key);
            if(db == null) {
                throw new SQLException("BbDatabase " + _key + " not found.");
            }

            return new BaseDataSource.ConnectionWrapper(db.getConnectionManager());
        } catch (ConnectionNotAvailableException cnae) {
            // Converts the manager's checked exception into the SQLException that DataSource
            // declares, keeping the original as the cause.
            throw (SQLException)new SQLException(cnae.getMessage()).initCause(cnae);
        }
    }

    /**
     * Reports no wrapped interfaces, and unwrap returns null for every type.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    private final String _key;
    private final boolean _stats;
}
