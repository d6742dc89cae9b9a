package blackboard.db;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.db.impl.ConnectionMonitorPool;
import blackboard.db.impl.MonitoringConnectionPoolImpl;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.db.impl.ConnectionMonitorImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.DelegatingStatement;

/**
 * Internal connection manager class. To obtain connections, use the API
 * 
 * Connections are stored on a per-thread basis to provide an implied transaction capability. When you are done 
 * with a connection, be sure to call releaseConnection
 * <code>
 * Connection con = null;
 * try
 * {
 *   con = ConnectionManager.getDefaultConnection();
 *   // ...
 * }
 * finally
 * {
 *   ConnectionManager.releaseDefaultConnection(con);
 * }
 * </code>
 * <p>
 * WARNING - This class is for internal use only! To obtain a connection from a data store, use the BbDatabase class
 * BbDatabase.getDefaultInstance().getConnectionManager().getConnection()
 * <p><b>NOTE:</b>This class is not intended to be used directly. Use BbDatabase methods instead
 */
@SuppressWarnings("nls")
public class ConnectionManager
{
  /**
   * connection monitor
   */
  protected ConnectionMonitorImpl _monitor = null;

  /**
   * The connection pool implementation. 
   */
  private ConnectionPoolImpl _pool;

  /**
   * The connection configuration
   */
  private final DataStoreDescriptor _config;

  /**
   * The log service
   */
  private LogService _log;

  /**
   * Have we initialized the pool
   */
  private boolean _bPoolInit;

  /**
   * Context manager instance
   */
  private ContextManager _cxMgr;

  /**
     * Maintain a per-thread connection to provide "implicit" transactions, capability
     * and nested connection support.
     */
  private static ThreadLocal<Connection> _transactionConnections = new InheritableThreadLocal<Connection>();

  private static final String VI_TEMPLATE = ".*-template";

  private static final String STATS_TEMPLATE = "stats-.*-template";

  // Use regex matching to determine if given virtual install/stats connector
  // is really a template
  // or a real, "virtualizable" entity.
  private static final Pattern TEMPLATE_MATCHER = Pattern.compile(STATS_TEMPLATE + "|" + VI_TEMPLATE);

  /**
   * Maintain a set of PendingCacheRefresh(es) that will be notified when the "implicit" transaction ends
   *
   */
  private static ThreadLocal<HashSet<PendingCacheRefresh>> _pendingCacheRefreshes = new InheritableThreadLocal<HashSet<PendingCacheRefresh>>();

  /**
   * Maintain a per-thread "pinned" connection that remains bound to the current thread until the transaction that pinned it ends.
   * While a connection is pinned, {@link ConnectionManager#getConnection()} hands it out wrapped as a {@link TxConnection} and
   * {@link ConnectionManager#releaseConnection(Connection)} does nothing.
   * Beginning a "manual" transaction always pins a connection; performTransaction pins it unless told otherwise.
   * 
   */
  private static ThreadLocal<Connection> _pinnedConnections = new InheritableThreadLocal<Connection>();

  /**
   * An exception recorded on this thread during a transaction, see {@link ManualTransaction#setException(Throwable)}.
   * If one is set when the transaction ends, the transaction is rolled back.
   */
  private static ThreadLocal<Throwable> _pinnedExceptions = new InheritableThreadLocal<Throwable>();

  /**
   * performance tracing
   */
  private static boolean _traceNestedConnections = false;

  private static boolean _traceConnectionCount = false;

  private static int _connectionCount = 0;

  private static String MAX_CONNECTION_TIME = "max-connection-time";

  /**
   * Get a proxy version of the physical connection
   * @param conn the physical connection
   * @return a proxy connection
   */
  private Connection getProxy(Connection conn)
  {
    return ConnectionProxy.wrap(conn, _monitor);
  }

  /**
   * List of SQL Error codes which can indicate that our connection is not
   * usable and we should reset the connection pool.
   */
  private final static List<Integer> ORACLE_ERROR_CODE_LIST = Arrays.asList(new Integer[] { 600, 1611, 1612, 7445, 17401, 27102 });

  /**
   * Constructor
   * @param config
   * @throws InitializationException
   */
  ConnectionManager(DataStoreDescriptor config) throws InitializationException
  {
    _config = config;
    try
    {
      _log = LogServiceFactory.getInstance();
      _cxMgr = ContextManagerFactory.getInstance();
      if (_config.getDriver() != null)
      {
        Driver tmp = (Driver) Class.forName(config.getDriver()).newInstance();
        DriverManager.registerDriver(tmp);
      }
      // create an instance of the pool implementation
      _pool = (ConnectionPoolImpl) Class.forName(_config.getPoolClassName()).newInstance();

      //base monitor instance path on db instance name and db user for oracle connections,
      //base monitor instance path on db name and db instance for non oracle connections
      //we will only hook in up here if we are a real, non template entity.
      if (!TEMPLATE_MATCHER.matcher(config.getKey()).find())
      {
        String dbInstance = _config.getDbInstance();
        String dbName = config.getDbName();
        if (config.getDriver() != null && config.getDriver().toLowerCase().contains("oracle"))
        {
          dbInstance = _config.getDbName();
          dbName = config.getDbUser();
        }

        _monitor = new ConnectionMonitorImpl(0, Integer.parseInt(_config.getDriverProps().getProperty("min-pool-size")), Integer.parseInt(_config.getDriverProps()
            .getProperty("max-pool-size")), _config.getDbHost(), dbInstance, dbName, _config.getDbUser());

        _pool = new MonitoringConnectionPoolImpl(_pool, _monitor);
      }

      // don't init if a "virtual" template; the pool is then
      // initialized lazily when the first connection is requested.
      if (!_config.isVirtualTemplate())
      {
        //Add the ConnectionMonitorPool to kill off long running queries if we are greater than "max-connection-time"
        if (_config.getDriverProps().containsKey(MAX_CONNECTION_TIME))
        {
          long maxConnectionTime = Long.valueOf(_config.getDriverProps().getProperty(MAX_CONNECTION_TIME));
          if (maxConnectionTime > 0)
          {
            _pool = new ConnectionMonitorPool(_pool, maxConnectionTime);
          }
        }
        _pool.init(_config);
        _bPoolInit = true;
      }
    }
    catch (Exception e)
    {
      InitializationException result = new InitializationException("Error initializing connection manager", e);
      _log.logFatal("Error initializing connection manager", result);
      throw result;
    }
  }

  /**
   * Execute the specified transaction and commit or rollback as appropriate, pinning the connection for the duration of the
   * transaction.
   * <p>
   * <b><i>NOTE</i></b> - The connection handed to the transaction is a {@link TxConnection}; it is not necessary to commit it, and
   * calls to commit on it are ignored.
   * @param transaction the logical unit of work
   * 
   * @throws PersistenceException
   */
  public void performTransaction(DatabaseTransaction transaction) throws PersistenceException, ValidationException
  {
    performTransaction(transaction, true);
  }

  /**
   * 
   * 
   * @see {@link #performTransaction(DatabaseTransaction)}
   * @param transaction the transaction to execute
   * @param pinned if true, the connection stays attached to the current thread until the transaction ends
   * @throws PersistenceException if the transaction fails
   * @throws ValidationException if any validation errors occur during this transaction execution
   */
  public void performTransaction(DatabaseTransaction transaction, boolean pinned) throws PersistenceException, ValidationException
  {
    // A non-null thread connection means an outer transaction is already open on this thread; the
    // work then joins it and commit or rollback is left to that outer transaction.
    Connection con = ConnectionManager._transactionConnections.get();
    Connection currentPinned = ConnectionManager._pinnedConnections.get();
    if (con == null)
    {
      try
      {
        con = getConnection();
        con.setAutoCommit(false);
        // replace the connection. Important for flags like pinning
        Connection txConn = createTxConnection(con);
        ConnectionManager._transactionConnections.set(txConn);
        //clear any exception left over from before
        ConnectionManager._pinnedExceptions.remove();
        // The raw connection is pinned, not the TxConnection, so getConnection() wraps it afresh
        // and releaseConnection() becomes a no-op until the finally block restores the previous
        // pin.
        if (pinned)
          ConnectionManager._pinnedConnections.set(con);
        transaction.run(txConn);
        // An exception recorded through ManualTransaction.setException during run() forces a
        // rollback even when run() itself returned normally.
        if (ConnectionManager._pinnedExceptions.get() != null)
          throw new PersistenceException(ConnectionManager._pinnedExceptions.get());
        // Commit goes to the raw connection because TxConnection.commit() does nothing.
        commitTransaction(con);
      }
      catch (PersistenceException e)
      {
        rollbackTransaction(con);
        throw e;
      }
      catch (ValidationException e)
      {
        rollbackTransaction(con);
        throw e;
      }
      catch (Throwable t)
      {
        rollbackTransaction(con);
        throw new PersistenceException("Error executing database transaction " + transaction.getName() + ": ", t);
      }
      finally
      {
        try
        {
          // The thread state is cleared before releaseConnection(con), because releaseConnection
          // returns early while any connection is pinned.
          ConnectionManager._transactionConnections.remove();
          ConnectionManager._pinnedExceptions.remove();
          if (pinned)
            ConnectionManager._pinnedConnections.set(currentPinned);
          releaseConnection(con);
        }
        finally
        {
          // send any pending cache refreshes. This must always run, even if
          // rollback occurred
          sendPendingCacheRefreshes();
        }
      }
    }
    else
      // use the implied connection
      transaction.run(con);
  }

  /**
   * Simply a wrapper to hold opaque data about the state of this transaction start
   */
  public static class ManualTransaction
  {
    private Connection con;

    private Connection currentPinned;

    private boolean nested;

    private boolean ended;

    private String name;

    public Connection getCon()
    {
      return con;
    }

    public void setCon(Connection con)
    {
      this.con = con;
    }

    public Connection getCurrentPinned()
    {
      return currentPinned;
    }

    public void setCurrentPinned(Connection currentPinned)
    {
      this.currentPinned = currentPinned;
    }

    /**
     * Get the current exception
     * 
     * @return the current exception
     */
    public Throwable getException()
    {
      return ConnectionManager._pinnedExceptions.get();
    }

    /**
     * Set the current exception
     * 
     * @param exception the exception to set
     */
    public void setException(Throwable exception)
    {
      ConnectionManager._pinnedExceptions.set(exception);
    }

    public boolean isNested()
    {
      return nested;
    }

    public void setNested(boolean nested)
    {
      this.nested = nested;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    /**
     * @return whether {@link ConnectionManager#endManualTransaction(ManualTransaction)} has already been called for this
     *         transaction
     */
    public boolean isEnded()
    {
      return ended;
    }

    public void setEnded(boolean ended)
    {
      this.ended = ended;
    }
  }

  /**
   * begin a manual transaction. every call to this method MUST eventually call {@link #endManualTransaction(ManualTransaction)}. The
   * simplest way to ensure this is to wrap the transaction block in a try/catch/finally
   * 
   * @param txnName a transaction name for error messages
   * @throws ConnectionNotAvailableException
   * @throws SQLException
   */
  public ManualTransaction beginManualTransaction(String txnName) throws ConnectionNotAvailableException, SQLException
  {
    ManualTransaction txn = new ManualTransaction();
    txn.setEnded(false);
    txn.setName(txnName);
    // The thread's current transaction and pin are captured so that endManualTransaction can tell
    // a nested begin apart and restore the pin afterwards.
    txn.setCon(ConnectionManager._transactionConnections.get());
    txn.setCurrentPinned(ConnectionManager._pinnedConnections.get());
    if (txn.getCon() == null)
    {
      Connection con = getConnection();
      txn.setCon(con);
      con.setAutoCommit(false);
      // replace the connection. Important for flags like pinning
      Connection txConn = createTxConnection(con);
      //reset the exception
      ConnectionManager._pinnedExceptions.remove();
      ConnectionManager._transactionConnections.set(txConn);
      //manual transactions ALWAYS pin the connection... after all, there's a manual transaction open
      ConnectionManager._pinnedConnections.set(con);
    }
    else
      txn.setNested(true);

    return txn;
  }

  /**
   * end the manual transaction started with a call to {@link #beginManualTransaction(String)}
   * 
   * @param txn
   * @throws Exception
   */
  public void endManualTransaction(ManualTransaction txn) throws Exception
  {
    // Nested transactions return at once, so they never commit, roll back or release. Any
    // exception a nested caller set stays in the thread-local and makes the outer end roll back.
    if (txn.isNested())
      return;
    else
    {
      // The ended flag makes a second end call on the same object a no-op, so the thread state is
      // not restored twice or the connection released twice.
      if (txn.isEnded())
        return;
      else
        txn.setEnded(true);
    }

    final Throwable e = txn.getException();
    try
    {
      if (e != null)
      {
        // A checked or runtime Exception is rethrown as is after rollback; other Throwables, such
        // as Errors, are wrapped in a PersistenceException.
        if (e instanceof Exception)
        {
          rollbackTransaction(txn.getCon());
          throw (Exception) e;
        }

        rollbackTransaction(txn.getCon());
        throw new PersistenceException("Error executing database transaction " + txn.getName() + ": ", e);
      }

      try
      {
        commitTransaction(txn.getCon());
      }
      catch (Exception exc)
      {
        // When the commit fails, a rollback is attempted and the original commit exception is
        // rethrown.
        rollbackTransaction(txn.getCon());
        throw exc;
      }
    }
    finally
    {
      try
      {
        // The pin is restored before releaseConnection; with the pin still set, releaseConnection
        // would return without releasing anything.
        ConnectionManager._pinnedExceptions.remove();
        ConnectionManager._transactionConnections.remove();
        ConnectionManager._pinnedConnections.set(txn.getCurrentPinned());
        releaseConnection(txn.getCon());
      }
      finally
      {
        // send any pending cache refreshes. This must always run, even if con
        // null or rollback occurred
        sendPendingCacheRefreshes();
      }
    }
  }

  /**
   * Execute the specified transaction and commit or rollback as appropriate. The same connection is used for the transaction as is
   * passed in as a parameter, so the passed in connection SHOULD be the result of a call to {@link #getConnection()}
   * 
   * @param transaction the transaction to perform
   * @param con the database connection to use
   * @throws PersistenceException
   */
  public void performTransaction(DatabaseTransaction transaction, Connection con) throws PersistenceException, ValidationException
  {
    performTransaction(transaction, con, true);
  }

  /**
   * Execute the specified transaction and commit or rollback as appropriate. The same connection is used for the transaction as is
   * passed in as a parameter, so the passed in connection SHOULD be the result of a call to {@link #getConnection()}
   * 
   * @param transaction the transaction to perform
   * @param con the database connection to use
   * @param pinned the connection stays pinned to this thread until the transaction ends
   * @throws PersistenceException
   */
  public void performTransaction(DatabaseTransaction transaction, Connection con, boolean pinned) throws PersistenceException, ValidationException
  {
    // With no connection given, this falls back to the thread-managed transaction path.
    if (con == null)
    {
      performTransaction(transaction, pinned);
    }
    else
    {
      Connection currentConn = ConnectionManager._transactionConnections.get();
      Connection currentPinnedConn = ConnectionManager._pinnedConnections.get();
      // The outer transaction's pending refreshes are saved here so that this inner transaction
      // sends only its own and then hands the outer set back.
      HashSet<PendingCacheRefresh> currentPendingRefreshes = _pendingCacheRefreshes.get();
      boolean autoCommit = false;
      try
      {
        // The caller's auto-commit setting is saved and restored in finally, because this
        // connection belongs to the caller and stays in use after the call.
        autoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        // replace the connection. Important for flags like pinning
        Connection txConn = createTxConnection(con);
        ConnectionManager._transactionConnections.set(txConn);
        if (pinned)
          ConnectionManager._pinnedConnections.set(txConn);
        // start with no pending refreshes; those registered by this
        // transaction are sent when it ends, and the surrounding
        // transaction's set is restored afterwards.
        _pendingCacheRefreshes.set(null);
        transaction.run(txConn);
        commitTransaction(con);
      }
      catch (PersistenceException e)
      {
        rollbackTransaction(con);
        throw e;
      }
      catch (ValidationException e)
      {
        rollbackTransaction(con);
        throw e;
      }
      catch (Throwable t)
      {
        rollbackTransaction(con);
        throw new PersistenceException("Error executing database transaction " + transaction.getName() + ": ", t);
      }
      finally
      {
        try
        {
          try
          {
            // Failures while restoring auto-commit are swallowed so they cannot mask the commit or
            // rollback result.
            con.setAutoCommit(autoCommit);
          }
          catch (Throwable t)
          {
            // whatever
          }
          // The previous thread connection is set back, which may be null, instead of being
          // removed, so an outer transaction keeps its connection.
          ConnectionManager._transactionConnections.set(currentConn);
          if (pinned)
            ConnectionManager._pinnedConnections.set(currentPinnedConn);
        }
        finally
        {
          // send any pending cache refreshes. This must always run, even if
          // rollback occurred
          sendPendingCacheRefreshes();
          _pendingCacheRefreshes.set(currentPendingRefreshes);
        }
      }
    }
  }

  /**
   * Commit a transaction, throws PersistenceException if commit fails
   * 
   * @param con
   * @throws SQLException
   */
  private void commitTransaction(Connection con) throws PersistenceException, SQLException
  {
    try
    {
      // The content system transaction is committed before the database one. If it throws
      // PersistenceException, the database work is rolled back and that exception is rethrown.
      ContentSystemServiceExFactory.getInstance().commitTransaction();
      con.commit();
    }
    catch (PersistenceException e)
    {
      con.rollback();
      throw e;
    }
  }

  /**
   * Rollback a transaction
   * 
   * @param con
   */
  private void rollbackTransaction(Connection con)
  {
    try
    {
      // The database rollback runs in finally, so it happens even if rolling back the content
      // system throws.
      ContentSystemServiceExFactory.getInstance().rollbackTransaction();
    }
    finally
    {
      DbUtil.rollbackConnection(con);
    }
  }

  /**
   * Return the database connection to use for a database operation. Call this method when you are about to perform a database
   * operation.
   * 
   * <p>
   * When a connection is pinned to the current thread, it is returned wrapped as a {@link TxConnection}.
   * 
   * @return a Connection to use for database operations. This object is both managed and monitored, so don't muss with it.
   * 
   */
  public Connection getConnection() throws ConnectionNotAvailableException
  {
    // While a connection is pinned, every request returns that same connection wrapped as a
    // TxConnection, and no new pool connection is taken.
    Connection conn = ConnectionManager._pinnedConnections.get();
    if (conn != null)
      return createTxConnection(conn);
    else
      return getNewConnection();
  }

  /**
   * check if the connection is part of an open transaction. If the connection is null, return true when a connection is pinned to
   * the thread, otherwise check the connection cached in the context, false if there is none
   * 
   * @param con
   * @return true if autocommit is false, false otherwise
   * @throws PersistenceRuntimeException
   */
  public boolean isInTransaction(Connection con) throws PersistenceRuntimeException
  {
    try
    {
      if (con != null)
      {
        // For a given connection, the answer rests only on its auto-commit flag. A TxConnection
        // always reports false, so it always counts as being in a transaction.
        return !con.getAutoCommit();
      }

      if (ConnectionManager._pinnedConnections.get() != null)
        return true;

      Context ctx = getContext();
      if (ctx == null)
      {
        return false;
      }
      else
      {
        Connection c = (Connection) ctx.getAttribute("connection");
        if (c == null)
          return false;

        return !c.getAutoCommit();
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceRuntimeException(e);
    }

  }

  /**
   * get a connection. Don't call this directly, call {@link #getConnection()} instead, which maintains an automatic thread-local
   * "transaction"
   * 
   * @return a connection that is NOT automatically transactional, neither pinned nor tethered
   * @throws ConnectionNotAvailableException
   */
  private Connection getNewConnection() throws ConnectionNotAvailableException
  {
    Connection con = null;
    // increment the reference counter, releases are allowed only when
    // the reference count is zero
    Context ctx = getContext();
    // The reference count goes up before any failure can occur; every failure path below that
    // rethrows must decrement it again. With no context the count is 0 and nothing is tracked.
    int refCount = incrementReferenceCount(ctx);

    // Do we need to initialize the pool?
    if (!_bPoolInit)
    {
      try
      {
        _pool.init(_config);
      }
      catch (InitializationException ie)
      {
        throw new ConnectionNotAvailableException("Failed to retrieve db connection.", ie);
      }
      _bPoolInit = true;
    }
    if (_traceNestedConnections)
    {
      if (refCount > 1)
      {
        Throwable t = new Throwable();
        _log.logWarning("Nested call to getConnection().", t);
      }
    }

    // first check to see if a request connection is available
    Boolean cacheConnection = Boolean.FALSE;
    if (null != ctx)
      cacheConnection = (Boolean) ctx.getAttribute("cache-connection");
    // With the context attribute "cache-connection" set to true, all calls within one context
    // share the single connection stored under "connection".
    if ((null != ctx) && (null != cacheConnection) && cacheConnection.booleanValue())
    {
      con = (Connection) ctx.getAttribute("connection");
      if (null == con)
      {
        con = _pool.getConnection();
        ctx.setAttribute("connection", con);
      }
    }
    else
      con = _pool.getConnection();

    // check the auto commit state
    try
    {
      // Every connection handed out starts in auto-commit mode at READ_COMMITTED, whatever state a
      // previous user left it in.
      if (!con.getAutoCommit())
        con.setAutoCommit(true);
      // check the connection isolation level
      if (con.getTransactionIsolation() != Connection.TRANSACTION_READ_COMMITTED)
        con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    }
    catch (SQLException e)
    {
      // On failure, the reference taken above is given back, so the count stays balanced for the
      // caller who gets no connection.
      _pool.releaseConnection(con);
      decrementReferenceCount(ctx);
      throw new ConnectionNotAvailableException("Error checking auto-commit state and isolation level", e);
    }

    if (_traceConnectionCount)
      incrementConnectionCount();

    // now return a decorated connection
    con = getProxy(con);
    return con;
  }

  /**
   * This is called by the platform at shutdown time, or during testing. Handle with care.
   */
  public void close()
  {
    _pool.close();
  }

  /**
   * Unpin the connection bound to the current thread, if any.
   */
  public void resetConnection()
  {
    Connection con = ConnectionManager._pinnedConnections.get();
    if (con != null)
      ConnectionManager._pinnedConnections.remove();
  }

  /**
   * Release the identified connection. Callers <b><i>MUST</i></b> always call releaseConnection for each getConnection() call made.
   * Does nothing while a connection is pinned to the current thread.
   * 
   * @param con the connection to release, may be null
   */
  public void releaseConnection(Connection con) throws RuntimeException
  {
    // While a pin is active, the pinned transaction owns the connection, so release calls are
    // ignored; the reference count is not decremented either.
    if (ConnectionManager._pinnedConnections.get() != null)
      return;

    if (con != null)
    {
      // restore the auto commit state
      try
      {
        // Auto-commit is switched back on before release. On a TxConnection, setAutoCommit is a
        // no-op and getAutoCommit always returns false.
        if (!con.getAutoCommit())
          con.setAutoCommit(true);
      }
      catch (SQLException e)
      {
        // ignored
      }

      Context ctx = getContext();
      int refCount = decrementReferenceCount(ctx);
      if (_traceNestedConnections)
      {
        if (refCount < 0)
        {
          Throwable t = new Throwable();
          _log.logWarning("Unbalanced call to releaseConnection().", t);
        }
      }

      if (_traceConnectionCount)
        decrementConnectionCount();

      // a connection cached in the context is only released with the last reference
      Boolean cacheConnection = Boolean.FALSE;
      if (null != ctx)
        cacheConnection = (Boolean) ctx.getAttribute("cache-connection");
      if ((null != ctx) && (null != cacheConnection) && cacheConnection.booleanValue())
      {
        // A shared context connection goes back to the pool only when the last reference is
        // released, which is when the count reaches 0 or below.
        if (refCount <= 0)
        {
          _pool.releaseConnection(con);
          ctx.removeAttribute("connection");
        }
      }
      else
        _pool.releaseConnection(con);
    }
  }

  /**
   * Call this after a problem is encountered with a connection to help insure that we attempt to clean up a bad connection.
   * 
   * @param e The SQLException encoutered
   */
  public void checkExceptionAndRecover(SQLException e)
  {
    // Only the listed Oracle error codes lead to recovery. The thread's pin is dropped and the
    // whole pool is closed; other errors change nothing.
    if (BbDatabase.getDefaultInstance().isOracle() && ORACLE_ERROR_CODE_LIST.contains(Integer.valueOf(e.getErrorCode())))
    {
      resetConnection();
      close();
    }
  }

  /*
   * Return the data store configuration
   */
  public DataStoreDescriptor getDescriptor()
  {
    return _config;
  }

  /**
   * increment counter
   * @param ctx Context to store reference count
   * @return the new reference count
   */
  private int incrementReferenceCount(Context ctx)
  {
    // With no context there is no counting, and 0 is returned; callers treat 0 as the last
    // reference.
    if (null == ctx)
      return 0;

    // get the current ctr
    Integer refCount = (Integer) ctx.getAttribute("connection-ref-count");
    if (null == refCount)
      refCount = Integer.valueOf(1);
    else
      refCount = Integer.valueOf(refCount.intValue() + 1);
    ctx.setAttribute("connection-ref-count", refCount);
    return refCount.intValue();
  }

  /**
   * Decrement the context reference count
   * @param ctx
   * @return The new reference count
   */
  private int decrementReferenceCount(Context ctx)
  {
    if (null == ctx)
      return 0;

    // get the current ctr
    Integer refCount = (Integer) ctx.getAttribute("connection-ref-count");
    if (null == refCount)
      refCount = Integer.valueOf(-1);
    else
    {
      refCount = Integer.valueOf(refCount.intValue() - 1);
    }
    ctx.setAttribute("connection-ref-count", refCount);
    return refCount.intValue();
  }

  /**
   * thread-safe counter
   * @return The count before incrementing
   */
  private synchronized static int incrementConnectionCount()
  {
    // This returns the value before the increment, so the first call returns 0.
    return _connectionCount++;
  }

  /**
   * thread-safe counter
   * @return The count before decrementing
   */
  private synchronized static int decrementConnectionCount()
  {
    return _connectionCount--;
  }

  /**
   * Get the number of connections
   * @return the number of connections
   */
  public int getConnectionCount()
  {
    // This read is not synchronized, unlike the two updates, and it only changes while
    // connection-count tracing is on.
    return _connectionCount;
  }

  /**
   * Gets a context for the thread
   * @return the context or null is no context is associated with the thread
   */
  private Context getContext()
  {
    try
    {
      // Any failure to get a context is treated as having no context, which turns off reference
      // counting and connection caching.
      return _cxMgr.getContext();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * getDefaultInstance
   * @return the default ConnectionManager
   * @see blackboard.db.BbDatabase#getDefaultInstance()
   */
  public static ConnectionManager getDefaultInstance()
  {
    return BbDatabase.getDefaultInstance().getConnectionManager();
  }

  /**
   * More convenient form than {@link #getConnection()}
   * 
   * @return a connection from the default connection manager
   * @throws ConnectionNotAvailableException
   */
  public static Connection getDefaultConnection() throws ConnectionNotAvailableException
  {
    return getDefaultInstance().getConnection();
  }

  /**
   * More convenient form than {@link #releaseConnection(Connection)}
   * 
   * @param con
   */
  public static void releaseDefaultConnection(Connection con)
  {
    getDefaultInstance().releaseConnection(con);
  }

  /**
   * get an administration connection. This is a use-at-your-own risk connection to the admin database which should NOT be used in
   * regular code.
   * 
   * @return a connection from the admin data source
   * @throws ConnectionNotAvailableException if the connection fails for any reason
   */
  public static Connection getAdministrationConnection() throws ConnectionNotAvailableException
  {
    return BbDatabase.getInstance(BbDatabase.getAdminInstanceName()).getConnectionManager().getConnection();
  }

  /**
   * get the native statement, unwrapping all {@link DelegatingStatement}, {@link PreparedStatementProxy}, and {@link WrappedStatement}
   * 
   * @param stmt
   * @return the native statement
   */
  @SuppressWarnings("unchecked")
  public static final <T extends Statement> T getNativeStatement(T stmt)
  {
    if (stmt == null)
    {
      return null;
    }
    else if (stmt instanceof PreparedStatement && PreparedStatementProxy.isProxyStatement((PreparedStatement) stmt))
    {
      // Each kind of wrapper is unwrapped and then checked again by recursion, so stacked layers
      // of different kinds all come off.
      stmt = (T) getNativeStatement(PreparedStatementProxy.getInnermostStatement((PreparedStatement) stmt));
    }
    else if (stmt instanceof DelegatingStatement)
    {
      stmt = (T) getNativeStatement(((DelegatingStatement) stmt).getInnermostDelegate());
    }
    else if (stmt instanceof WrappedStatement)
    {
      stmt = (T) getNativeStatement(((WrappedStatement<Statement>) stmt).getInnermostStatement());
    }
    return stmt;
  }

  /**
   * get the native connection, unwrapping all {@link DelegatingConnection}, {@link ConnectionProxy}, and {@link WrappedConnection}
   * 
   * @param con
   * @return the native connection
   */
  public static final Connection getNativeConnection(Connection con)
  {
    if (con == null)
    {
      return null;
    }
    else if (ConnectionProxy.isProxyConnection(con))
    {
      // Recursion peels nested layers in any order; a connection that matches none of the three
      // kinds is taken as the native one.
      con = getNativeConnection(ConnectionProxy.getInnermostConnection(con));
    }
    else if (con instanceof DelegatingConnection)
    {
      con = getNativeConnection(((DelegatingConnection) con).getInnermostDelegate());
    }
    else if (con instanceof WrappedConnection)
    {
      con = getNativeConnection(((WrappedConnection) con).getInnermostConnection());
    }
    return con;
  }

  /**
   * release an administration connection. Only releases connections obtained from {@link #getAdministrationConnection()}
   * 
   * @param con
   */
  public static void releaseAdministrationConnection(Connection con)
  {
    BbDatabase.getInstance(BbDatabase.getAdminInstanceName()).getConnectionManager().releaseConnection(con);
  }

  /**
   * Internal use
   * 
   * @param val
   */
  public static void setTraceNestedConnections(boolean val)
  {
    _traceNestedConnections = val;
  }

  /**
   * Internal use
   * 
   * @param val
   */
  public static void setTraceConnectionCount(boolean val)
  {
    _traceConnectionCount = val;
  }

  /**
   * Simple container class to hold cache refesh data
   * 
   */
  private static class PendingCacheRefresh
  {
    /**
     * constructor
     * @param pm
     * @param listenerName
     * @param tokenValue
     */
    PendingCacheRefresh(BbPersistenceManager pm, String listenerName, String tokenValue)
    {
      persistenceManager = pm;
      listener = listenerName;
      token = tokenValue;
    }

    public String toString()
    {
      return listener + ":" + token;
    }

    @Override
    public int hashCode()
    {
      // Equality and hashing use only the listener and the token, so one thread's set holds one
      // refresh per listener and token, whichever persistence manager registered it.
      final int prime = 31;

      int result = 1;
      result = prime * result + ((listener == null) ? 0 : listener.hashCode());
      result = prime * result + ((token == null) ? 0 : token.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;

      if (obj == null)
        return false;

      if (!(obj instanceof PendingCacheRefresh))
        return false;

      PendingCacheRefresh other = (PendingCacheRefresh) obj;
      if (listener == null)
      {
        if (other.listener != null)
          return false;
      }
      else if (!listener.equals(other.listener))
        return false;

      if (token == null)
      {
        if (other.token != null)
          return false;
      }
      else if (!token.equals(other.token))
        return false;
      return true;
    }

    String listener;

    String token;

    BbPersistenceManager persistenceManager;
  }

  /**
   * Should get cache refreshes sent after the current transaction is complete
   * 
   * Only add refresh to list if in middle of a transaction.
   * After transaction, cache refresh will be sent.
   * @param pm
   * @param componentId
   * @param token
   */

  public static void registerPendingCacheRefresh(BbPersistenceManager pm, String componentId, String token)
  {
    // A refresh is queued only inside a transaction on this thread. Outside one, it is dropped
    // here, and this method does not notify at all.
    Connection con = ConnectionManager._transactionConnections.get();
    if (con != null)
    {
      PendingCacheRefresh pcr = new PendingCacheRefresh(pm, componentId, token);
      HashSet<PendingCacheRefresh> pcrs = _pendingCacheRefreshes.get();
      if (pcrs == null)
      {
        pcrs = new HashSet<PendingCacheRefresh>();
        _pendingCacheRefreshes.set(pcrs);
      }
      pcrs.add(pcr);
    }
  }

  /**
   * send any pending cache refreshes for all "implied" transactions on this thread
   */
  private void sendPendingCacheRefreshes()
  {
    HashSet<PendingCacheRefresh> pcrs = _pendingCacheRefreshes.get();
    if (pcrs != null)
    {
      for (PendingCacheRefresh pcr : pcrs)
      {
        try
        {
          // A failure to notify one listener is logged and the loop goes on, so the remaining
          // refreshes are still sent.
          pcr.persistenceManager.notifyListener(pcr.listener, pcr.token);
        }
        catch (PersistenceException e)
        {
          _log.logError("Failed to notify cache listener for " + pcr.listener + ":" + pcr.token, e);
        }
      }
      // The set is cleared after sending, so refreshes are never sent twice for the same
      // transaction.
      _pendingCacheRefreshes.set(null);
    }
  }

  /**
   * Connection proxy handler. This class decorates the base connection to wrap prepared statement execution.
   */
  private static class ConnectionProxy implements InvocationHandler
  {
    private final Connection _con;

    private final ConnectionMonitorImpl _monitor;

    private ConnectionProxy(Connection con, ConnectionMonitorImpl monitor)
    {
      _con = con;
      _monitor = monitor;
    }

    /**
     * wrap the connection in a proxy object
     * 
     * @param con
     * @param monitor
     * @return the proxied connection
     */
    @SuppressWarnings("cast")
    public static Connection wrap(Connection con, ConnectionMonitorImpl monitor)
    {
      // The proxy implements only Connection, so instanceof checks for driver or
      // DelegatingConnection types fail on it; getNativeConnection exists to reach the real
      // connection.
      return (Connection) Proxy.newProxyInstance(con.getClass().getClassLoader(), new Class[] { Connection.class }, new ConnectionProxy(con, monitor));
    }

    /**
     * check to see if we are proxying the connection
     * @param conn
     * @return true if this is a proxy connection
     */
    public static final boolean isProxyConnection(Connection conn)
    {
      return (Proxy.isProxyClass(conn.getClass()) && (Proxy.getInvocationHandler(conn) instanceof ConnectionProxy));
    }

    /**
     * unwrap the innermost connection
     * @param conn
     * @return the native driver-specific connection wrapper
     */
    public static final Connection getInnermostConnection(Connection conn)
    {
      if (isProxyConnection(conn))
      {
        conn = getInnermostConnection(((ConnectionProxy) Proxy.getInvocationHandler(conn))._con);
      }
      return conn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method,
     *      java.lang.Object[])
     */
    @SuppressWarnings("cast")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      try
      {
        if (isPrepareMethod(method))
        {
          // args[0] of prepareStatement and prepareCall is the SQL text, which is kept so the
          // statement can be rendered for the monitor.
          return PreparedStatementProxy.wrapPreparedStatement((PreparedStatement) method.invoke(_con, args), (String) args[0], _monitor);
        }
        else
        {
          // Exceptions from the target are unwrapped below and reach the caller as thrown.
          return method.invoke(_con, args);
        }
      }
      catch (InvocationTargetException ite)
      {
        throw ite.getCause();
      }
    }

    /**
     * Check to see if we are preparing a statement
     * @param method
     * @return true if the method is perparing a statement
     */
    protected boolean isPrepareMethod(Method method)
    {
      return (method.getName().equals("prepareCall") || method.getName().equals("prepareStatement"));
    }
  }

  /**
   * Prepared statement proxy handler. This class decorates the base prepared statement.
   */
  private static class PreparedStatementProxy implements InvocationHandler
  {
    // Set up the lists of methods that set bind vars and the execute methods
    static HashSet<String> _methodSet = new HashSet<String>();

    static HashSet<String> _execSet = new HashSet<String>();

    static
    {
      _methodSet.add("setArray");
      _methodSet.add("setBigDecimal");
      _methodSet.add("setBinaryStream");
      _methodSet.add("setBlob");
      _methodSet.add("setBoolean");
      _methodSet.add("setByte");
      _methodSet.add("setBytes");
      _methodSet.add("setCharacterStream");
      _methodSet.add("setClob");
      _methodSet.add("setDate");
      _methodSet.add("setDouble");
      _methodSet.add("setFloat");
      _methodSet.add("setInt");
      _methodSet.add("setLong");
      _methodSet.add("setNull");
      _methodSet.add("setObject");
      _methodSet.add("setRef");
      _methodSet.add("setShort");
      _methodSet.add("setString");
      _methodSet.add("setTime");
      _methodSet.add("setTimestamp");

      _execSet.add("executeQuery");
      _execSet.add("executeUpdate");
      _execSet.add("execute");
    }

    // The sql of the prepared statement
    private final String _sql;

    // A hashmap containing the bind variables
    private final Map<Object, Object> _bindVars;

    // counter os number of bind vars
    private int _bindCount;

    // The physical prepared statement
    PreparedStatement _statement;

    // The connection monitor, if null, don't do any monitoring
    ConnectionMonitorImpl _monitor;

    /**
     * wrap a prepared statement
     * 
     * @param stmt
     * @param sql
     * @param monitor
     * @return the prepared statement object
     */
    @SuppressWarnings("cast")
    public static PreparedStatement wrapPreparedStatement(PreparedStatement stmt, String sql, ConnectionMonitorImpl monitor)
    {
      // The proxy also implements CallableStatement, so a prepareCall result can be cast back. A
      // CallableStatement-only method called on a plain PreparedStatement fails in reflection.
      return (PreparedStatement) Proxy.newProxyInstance(stmt.getClass().getClassLoader(), new Class[] { PreparedStatement.class, CallableStatement.class }, new PreparedStatementProxy(stmt,
          sql, monitor));
    }

    /**
     * Constructor
     * 
     * @param stmt
     * @param sql
     * @param monitor
     */
    PreparedStatementProxy(PreparedStatement stmt, String sql, ConnectionMonitorImpl monitor)
    {
      _statement = stmt;
      _sql = sql;
      _bindVars = new HashMap<Object, Object>();
      _bindCount = 0;
      _monitor = monitor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method,
     *      java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {

      if (_methodSet.contains(method.getName()))
      {
        // process the parameter
        _bindVars.put(args[0], args[1]);
        _bindCount++;
      }

      Object ret = null;
      Throwable e = null;
      long start = 0;
      // Timing happens only while the monitor is active; start stays 0 otherwise and elapsed is
      // not computed.
      if (_monitor != null && _monitor.isMonitoring())
        start = System.currentTimeMillis();
      try
      {
        ret = method.invoke(_statement, args);
      }
      catch (InvocationTargetException ite)
      {
        // somebody else's error to throw, not mine
        e = ite.getCause();
      }
      catch (Throwable t)
      {
        e = t;
      }
      if (_monitor != null && _monitor.isMonitoring())
      {
        long elapsed = System.currentTimeMillis() - start;

        SQLException err = null;
        if (e != null)
        {
          if (e instanceof SQLException)
            err = (SQLException) e;
        }
        // Only executeQuery, executeUpdate and execute are reported, each with its elapsed time
        // and its SQLException if one occurred; bind setters and other calls are only timed.
        if (_execSet.contains(method.getName()))
        {
          _monitor.handleSQLExecuted(parseSQL(), elapsed, err);
        }
      }
      // The exception is rethrown after the monitor has been told, so failed executions are still
      // recorded.
      if (null != e)
      {
        // somebody else's error to throw, not mine
        throw e;
      }

      return ret;
    }

    /**
     * get the string representation of the sql
     * @return a string version of the sql, including a string representation of the bind variables
     */
    private String parseSQL()
    {
      StringBuilder sqlBuf = new StringBuilder();
      // The SQL is split on '?', and each piece is followed by the bind value of the same
      // position. For example, "a=? and b=?" with 2 binds gives "a= [ v1 ]  and b= [ v2 ] ". A '?'
      // inside a string literal also splits the SQL, and StringTokenizer drops empty pieces
      // between adjacent '?'s.
      StringTokenizer tok = new StringTokenizer(_sql, "?");
      int count = 1;
      while (tok.hasMoreTokens())
      {
        sqlBuf.append(tok.nextToken());
        if (count <= _bindCount)
        {
          sqlBuf.append(" [ ");
          sqlBuf.append(getBindValue(count));
          sqlBuf.append(" ] ");
        }
        count++;
      }
      return sqlBuf.toString();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
      return parseSQL();
    }

    /**
     * get the bind value
     * 
     * @param tokCount
     * @return the bind variable value at a certain position
     */
    private String getBindValue(int tokCount)
    {
      String value = null;
      // Values are looked up by Integer position, matching the boxed int index the setters pass as
      // args[0].
      Object obj = _bindVars.get(Integer.valueOf(tokCount));
      if (obj != null)
      {
        if ((obj instanceof Integer) || (obj instanceof Float) || (obj instanceof Double) || (obj instanceof Byte) || (obj instanceof Timestamp) || (obj instanceof Character)
            || (obj instanceof Date))
        {
          value = obj.toString();
        }
        else if (obj instanceof Boolean)
        {
          final Boolean bool = (Boolean) obj;
          value = DbUtil.booleanToYN(bool);
        }
        else if (obj instanceof String)
        {
          // only process 10 characters
          String str = (String) obj;
          // A long string is cut to its first 10 characters plus "...", so "abcdefghijkl" shows as
          // "abcdefghij...".
          if (str.length() > 10)
          {
            value = str.substring(0, 10) + "...";
          }
          else
          {
            value = str;
          }
        }
        else
        {
          // Types not listed above, such as Long, BigDecimal or streams, appear only as a
          // placeholder.
          value = " object ";
        }
      }
      else
      {
        value = "Mismatched bind variable";
      }
      return value;

    }

    /**
     * check of we are proxying the underlying prepared statement
     * @param stmt
     * @return true if proxying a prepared statement
     */
    public static final boolean isProxyStatement(PreparedStatement stmt)
    {
      return (Proxy.isProxyClass(stmt.getClass()) && (Proxy.getInvocationHandler(stmt) instanceof PreparedStatementProxy));
    }

    /**
     * get the innermost statement, unwrapping the proxy
     * @param stmt
     * @return the inner statement indirect from this proxy
     */
    public static final PreparedStatement getInnermostStatement(PreparedStatement stmt)
    {
      if (isProxyStatement(stmt))
      {
        stmt = getInnermostStatement(((PreparedStatementProxy) Proxy.getInvocationHandler(stmt))._statement);
      }
      return stmt;
    }
  }

  /**
   * A connection that is already a TxConnection is returned as is, so re-wrapping a pinned
   * TxConnection never stacks wrappers.
   */
  private static Connection createTxConnection(Connection c)
  {
    if (c instanceof TxConnection)
      return c;
    return new TxConnection(c);
  }

  /**
   * A transactional connection wrapper, which reports auto-commit as off and ignores calls to {@link #commit()} and
   * {@link #setAutoCommit(boolean)}, so that the surrounding transaction controls the commit.
   * 
   */
  private static class TxConnection extends DelegatingConnection
  {
    /**
     * pass through the constructor
     * @param conn
     */
    public TxConnection(Connection conn)
    {
      super(conn);
    }

    // ignore calls to commit
    @Override
    public void commit()
    {
    }

    // for tx connection, always return false for getAutoCommit
    @Override
    public boolean getAutoCommit()
    {
      return false;
    }

    // ignore calls to setAutoCommit
    @Override
    public void setAutoCommit(boolean autoCommit)
    {
    };

  }

  /**
   * marker interface to be implemented by connection wrapper classes
   * 
   */
  public interface WrappedConnection extends Connection
  {
    /**
     * get the native connection, unwrapping all {@link DelegatingConnection} and {@link ConnectionProxy} instances to determine the
     * underlying connection
     * 
     * @return the native driver-specific connection
     */
    Connection getInnermostConnection();
  }

  /**
   * marker interface to be implemented by statement wrapper classes
   * 
   * @param <T>
   */
  public interface WrappedStatement<T extends Statement> extends Statement
  {
    /**
     * get the native statement, unwrapping all {@link DelegatingStatement} {@link PreparedStatementProxy} instances to determine the
     * underlying statement
     * 
     * @return the native driver-specific statement wrapper
     */
    T getInnermostStatement();
  }
}
