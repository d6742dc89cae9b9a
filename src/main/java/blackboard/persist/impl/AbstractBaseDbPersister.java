package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class AbstractBaseDbPersister implements Persister 
{
  protected BbDatabase _bbDatabase = null;
  protected BbPersistenceManager _pm = null;
  protected AppVersion _appVersion = null;
  protected LogService _log = null;
  
  /**
   * Whether an insert procedure is used to insert new objects
   * into the database.
   */
  protected boolean _useInsertProcedure = true;
  protected PersistPermission _createPermission = null;
  protected PersistPermission _modifyPermission = null;
  protected PersistPermission _deletePermission = null;
  

  /**
   * Constructs the db persister.
   */
  public AbstractBaseDbPersister()
  {
  }
  
  /**
   * Constructs the db persister.
   * 
   * @param useInsertProcedure toggles the use of an insert procedure
   * to insert new objects.
   */
  public AbstractBaseDbPersister(boolean useInsertProcedure)
  {
    setUseInsertProcedure(useInsertProcedure);
  }
  
  /**
   * Sets whether or not an insert procedure will be
   * used to insert new objects into the database.
   * 
   * @param useInsertProcedure toggles the use of an insert procedure
   * to insert new objects.
   */
  protected void setUseInsertProcedure(boolean useInsertProcedure)
  {
    _useInsertProcedure = useInsertProcedure;
  }
  
  static final String DOES_NOT_EXIST = "does not exist";
  
  /** Initializes the persister. */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm = pm;
    _appVersion = appVersion;
    // The container must be a DatabaseContainer; any other container fails with a
    // ClassCastException here.
    _bbDatabase = ((DatabaseContainer)pm.getContainer()).getBbDatabase();
    _log = _pm.getLogService();
  }
  
  /**
   * Creates the create, modify and delete permissions for the given target.
   * @param target the permission target.
   */
  protected void initPermissions(final String target)
  {
    _createPermission = new PersistPermission(target, "create");
    _modifyPermission = new PersistPermission(target, "modify");
    _deletePermission = new PersistPermission(target, "delete");
  }
  
  /** Gets the application version associated with the persister. */
  @Override
  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  /** Fetches and returns the persister of the requested type. */
  protected Persister getPersister(String persisterType) throws PersistenceException
  {
    return _pm.getPersister(persisterType, _appVersion);
  }

  /** Initializes a query and executes it as a privileged action. */
  protected final void runQuery(Query query, Connection con) 
      throws KeyNotFoundException, PersistenceException {

    String errorMsg = null;
    try {
      query.init(_bbDatabase, _pm.getContainer());
      try {
        // The query runs inside doPrivileged, so the database access is checked against this
        // code's permissions rather than the caller's.
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      } catch (PrivilegedActionException pae) {
        // castException always throws, so nothing after it runs on a wrapped failure.
        castException(pae);        
      }
    } catch (SQLException sqle) {
      String msg = sqle.toString();
      // The SQL error text is matched against "does not exist" to report a missing row as
      // KeyNotFoundException rather than a general failure.
      if (msg.indexOf(DOES_NOT_EXIST) > -1) {
        throw new KeyNotFoundException(sqle);
      } else {
        errorMsg = buildString("db.persist.err.database");
        throw new PersistenceException(errorMsg, sqle);
      }
    } catch (ConnectionNotAvailableException cnae) {
      errorMsg = buildString("db.persist.err.no.connection");
      throw new PersistenceException(errorMsg, cnae);
    } finally {
      // The query is closed on every path, including success and each rethrow.
      query.close();
    }
  }

  /** Convenience method for building strings with no parameters. **/  
  protected String buildString(String key) {
    return createString(key, new Object[0]);
  }

  /** Convenience method for building strings with parameters. **/   
  protected String createString(String key, Object[] objects) {
    return BundleManagerFactory.getInstance().getBundle("platform").getString(key, objects);
  }  

  /**
   * Casts the chained exceptions back to their original types and rethrows them.
   */
  protected void castException(PrivilegedActionException pae) 
      throws SQLException, PersistenceException, ConnectionNotAvailableException {
    Exception pException = pae.getException();
    // KeyNotFoundException is checked first so it passes through unchanged instead of being
    // wrapped as a general persistence error.
    if (pException instanceof KeyNotFoundException) {
      throw (KeyNotFoundException)pException;
    } else if (pException instanceof SQLException) {
      throw (SQLException)pException;
    } else if (pException instanceof ConnectionNotAvailableException) {
      throw (ConnectionNotAvailableException)pException;
    } else {
    	String errorMsg = buildString("db.persist.err.unknown");
      // Any other checked exception is wrapped with the generic unknown-error message.
      throw new PersistenceException(errorMsg, pae);
    }
  }

  /**
   * Executes a query on the given connection as a privileged action.
   */
  private static class DbConnectivityPrivilege implements PrivilegedExceptionAction<Object>
  {
    private final Query _query;
    private final Connection _con;

    private DbConnectivityPrivilege(Query query, Connection con)
    {
      _query = query;
      _con = con;
    }

    @Override
    public Object run() throws Exception
    {
      // Exceptions thrown here come back wrapped in PrivilegedActionException and are unwrapped by
      // castException.
      _query.executeQuery(_con);
      return null;
    }
  }
}
