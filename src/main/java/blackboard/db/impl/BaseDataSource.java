/*
 * Base DataSource for container-managed connections: subclasses supply the no-argument
 * getConnection, while credential-based lookup and parent loggers are refused. The log writer and
 * login timeout are only stored here and not applied to any connection. ConnectionWrapper takes a
 * connection from a ConnectionManager, and when closed it gives that connection back to the same
 * manager rather than closing the physical connection.
 */
package blackboard.db.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DelegatingConnection;

public abstract class BaseDataSource implements DataSource {
    public abstract Connection getConnection() throws SQLException;

    public Connection getConnection(String username, String password) throws SQLException {
        // Credentials are never accepted, so callers must use the no-argument getConnection.
        throw new SQLException("This data source is container managed.");
    }

    public PrintWriter getLogWriter() {
        return _logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        _logWriter = out;
    }

    public int getLoginTimeout() {
        return _loginTimeout;
    }

    public void setLoginTimeout(int seconds) {
        _loginTimeout = seconds;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
    
    protected static class ConnectionWrapper extends DelegatingConnection {
        public ConnectionWrapper(ConnectionManager connMgr) throws ConnectionNotAvailableException {
            super(connMgr.getConnection());
            _connMgr = connMgr;
        }

        /**
         * Uses the inherited _closed flag so that repeated close calls give the delegate back to
         * the manager only once; super.close is not called, so the delegate itself stays open for
         * reuse.
         */
        public void close() {
            if (_closed) {
                return;
            }
            _closed = true;
            _connMgr.releaseConnection(getDelegate());
        }

        private final ConnectionManager _connMgr;
    }

    private transient PrintWriter _logWriter;
    private int _loginTimeout = 0;
}
