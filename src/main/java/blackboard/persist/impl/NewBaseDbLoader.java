package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.base.BbList;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This abstract class provides helper methods for loaders.
 * 
 * @param <E>  is the specific type of object being loaded
 */
public abstract class NewBaseDbLoader<E> 
  implements Loader
{
  protected BbDatabase _bbDatabase = null;
  protected BbPersistenceManager _pm = null;
  protected AppVersion _appVersion = null;
  protected LogService _log = null;
    
  /**
   * @see blackboard.persist.Loader#init(blackboard.persist.BbPersistenceManager,
   * blackboard.base.AppVersion)
   */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm = pm;
    _appVersion = appVersion;
    _bbDatabase  = ((DatabaseContainer)pm.getContainer()).getBbDatabase();
    _log = _pm.getLogService();
  }
  
  /**
   * Return the AppVersion used by this loader
   */ 
  public AppVersion getAppVersion()
  {
    return _appVersion;
  }
  
  /**
   * Helper method to access the factory to create other loaders
   * 
   * @param loaderType
   * @return
   * @throws PersistenceException 
   */
  protected Loader getLoader(String loaderType) throws PersistenceException
  {
    return _pm.getLoader(loaderType,  _appVersion);
  }
  
  /**
   * Execute a query and get the result.
   * 
   * @param query  The query to execute
   * @param con The connection to use, that may be null.
   * @return The loaded object
   * @throws KeyNotFoundException Unable to find the key to load
   * @throws PersistenceException Generic persistence error
   */
  protected final E loadObject(SelectQuery query, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    E obj = null;
    try
    {
      query.init(_bbDatabase, _pm.getContainer());
      
      try
      {
        // The query runs inside a privileged block, so a checked exception arrives wrapped and is
        // unwrapped by castException.
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      }
      catch(PrivilegedActionException pae)
      {
        castException(pae);
      }
      
      // Return the results from the normal result retrieval
      obj = (E)query.getResult();
      
      // Throw an exception if nothing is found
      if (obj == null)
      {
        String msg = buildMessage("db.persist.err.not.found");
        throw new KeyNotFoundException(msg);
      }
    }
    catch (SQLException sqle)
    {
      String msg = buildMessage("db.persist.err.database");
      throw new PersistenceException(msg, sqle);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      String msg = buildMessage("db.persist.err.no.connection");
      throw new PersistenceException(msg, cnae);
    }
    finally
    {
      query.close();
    }
    return obj;
  }
  
  /**
   * Initialize a query with this loader's database and container.
   * 
   * @param q  The query to initialize
   */
  protected void initQuery(SelectQuery q)
  {
    q.init(_bbDatabase, _pm.getContainer());
  }
  
  /**
   * Execute a query and get the result list.
   * 
   * @param query  The query to execute and retrieve the list of objects from
   * @param con The connection to use, that may be null.
   * @return The list of results loaded by the query.
   * @throws KeyNotFoundException Unable to find the key to load
   * @throws PersistenceException Generic persistence error
   */
  protected final BbList<E> loadList(SelectQuery query, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    try
    {
      query.init(_bbDatabase, _pm.getContainer());
      
      try
      {
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      }
      catch(PrivilegedActionException pae)
      {
        castException(pae);
      }
      
      // Return the results from the normal result retrieval
      return (BbList<E>)query.getResults();
    }
    catch (SQLException sqle)
    {
      String msg = buildMessage("db.persist.err.database");
      throw new PersistenceException(msg, sqle);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      String msg = buildMessage("db.persist.err.no.connection");
      throw new PersistenceException(msg, cnae);
    }
    finally
    {
      query.close();
    }
  }
  
  /**
   * A private helper method to dig through a PrivilegedActionException trying to get back
   * the "real" exception.
   * 
   * @param pae
   * @throws SQLException  if that was the real exception
   * @throws PersistenceException if that was the real exception
   * @throws ConnectionNotAvailableException if that was the real exception
   */
  private void castException(PrivilegedActionException pae) throws SQLException, PersistenceException, ConnectionNotAvailableException
  {
    // KeyNotFoundException is tested first and rethrown unchanged, so callers can tell "not found"
    // apart from other persistence errors. Anything not listed is wrapped in a generic
    // PersistenceException.
    Exception pException = pae.getException();
    
    // Inspect this exception and just toss up the real impl
    if ( pException instanceof KeyNotFoundException)
    {
      throw (KeyNotFoundException) pException;
    }
    else if ( pException instanceof SQLException)
    {
      throw (SQLException) pException;
    }
    else if ( pException instanceof ConnectionNotAvailableException )
    {
      throw (ConnectionNotAvailableException) pException;
    }
    
    String msg = buildMessage("db.persist.err.unknown");
    throw new PersistenceException(msg, pae);
  }
  
  /**
   * A private helper class that simply allows us to pass a connection to the Query
   * classes in a privileged state.
   * 
   *
   */
  private class DbConnectivityPrivilege
    implements PrivilegedExceptionAction<E>
  {
    
    private final Query _query;
    private final Connection _con;
	
	/**
	 * Create a new privilege object with the passed in query and connection
	 * @param query
	 * @param con
	 */
    private DbConnectivityPrivilege(
      Query query,
      Connection con)
    {
      _query = query;
      _con = con;
    }
    

    /**
	 * @see java.security.PrivilegedExceptionAction#run()
	 */
    public E run()
      throws Exception
    {
      _query.executeQuery(_con);
      // The result is read from the query afterwards, so nothing is returned here.
      return null;
    }
  }
  
  //
  // ----------------------- Message helpers ----------------------
  //
  
  /**
   * Build a message given a key
   * 
   * @param key  A resource message bundle key
   * @return The string with any place holders filled in
   */
  private String buildMessage(String key)
  {
    // Uses the "platform" message bundle with no substitution arguments.
    return buildMessage(key, new Object[]{});
  }
  
  /**
   * Build a message given a key, and parameters to put into it
   * 
   * @param key  A resource message bundle key
   * @param args The arguments to substitute in 
   * @return The built up string
   */
  private String buildMessage(String key, Object args[])
  {
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(key,  args);
    return msg;
  }
}
