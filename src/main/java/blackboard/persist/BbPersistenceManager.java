package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The main class to use to interact with the persistence layer. It is a
 * singleton (one per VI), with several useful methods for getting Loaders, Persisters, and generating Ids.
 */
public class BbPersistenceManager
{
  /**
   * Retrieves an instance of this class that is associated with a container
   * 
   * @param targetContainer the container to associate this manager with
   * @return the BbPersistenceManager
   * @throws InitializationException if the bindings file could not be located
   */
  public static BbPersistenceManager getInstance(Container targetContainer) throws InitializationException
  {
    // Check for an existing instance
    synchronized(_containerToInstance) {
      // One manager per container; creation happens inside the lock so concurrent callers share a
      // single instance.
      BbPersistenceManager inst = (( BbPersistenceManager) _containerToInstance.get(targetContainer));
      if(inst == null) {
        inst = new BbPersistenceManager(targetContainer, null);

        // Store the new instance so we don't have to create it again
        _containerToInstance.put(targetContainer, inst);
      }

      return inst;
    }
  }

  /**
   * Retrieve an instance of this class that is associated with the supplied virtual installation
   * 
   * @param vi the virtual installation to associate this manager with
   * @return the BbPersistenceManager
   * @throws InitializationException if the bindings file could not be located
   */
  public static BbPersistenceManager getInstance(VirtualInstallation vi) throws InitializationException
  {
    // Check for an existing instance
    synchronized(_containerToInstance) {
      // The container lookup is done while holding the instance lock, so lock order is instance
      // map then VI map.
      Container targetContainer = getContainer(vi);

      BbPersistenceManager inst = (( BbPersistenceManager) _containerToInstance.get(targetContainer));
      if(inst == null) {
        inst = new BbPersistenceManager(targetContainer, null);

        // Store the new instance so we don't have to create it again
        _containerToInstance.put(targetContainer, inst);
      }

      return inst;
    }
  }

  /**
   * Retrieve the container that is associated with the supplied virtual installation
   * 
   * @param vi The Virtual Installation to find an existing container for
   * @return The container belonging to that virtual installation.
   */
  private static Container getContainer(VirtualInstallation vi)
  {
    synchronized(_viToContainer) {
      Container dbContainer = (Container) _viToContainer.get(vi);
      /**
       * A remote VI always uses the remote db container, even if a container
       * already exists for it; the lookup of a named database container by the
       * VI's BbUid is skipped in that case.
       */
      if(vi.getIsRemote()) {
        _viToContainer.put(vi, RemoteDbContainer.getDefaultInstance());
        return RemoteDbContainer.getDefaultInstance();
      }

      // The named database container is resolved from the VI's BbUid once and reused afterwards.
      if(dbContainer == null) {
        dbContainer = DatabaseContainer.getNamedInstance((vi.getBbUid()));
        _viToContainer.put(vi, dbContainer);
      }
      return dbContainer;
    }
  }

  /**
   * Retrieves an instance of this class that is associated with a container and a persistence context. Unlike
   * {@link #getInstance(Container)} and {@link #getInstance(VirtualInstallation)}, this method will always return a
   * new BbPersistenceManager instance.
   * 
   * @param targetContainer
   *          the container to associate this manager with
   * @param context
   *          the persistence context to associate this manager with
   * @return the BbPersistenceManager
   * @throws InitializationException if the bindings file could not be located
   */
  public static BbPersistenceManager getInstance(Container targetContainer, PersistenceContext context)
      throws InitializationException
  {
    // Always return a new instance
    return new BbPersistenceManager(targetContainer, context);
  }

  /**
   * Returns the container object associated with this BbPersistenceManager
   * 
   * @return the container
   */
  public final Container getContainer()
  {
    return _container;
  }

  /**
   * Returns the in-memory cache associated with this BbPersistenceManager
   * 
   * @return the cache
   */
  public final CacheEh getCache()
  {
    // Created lazily and without synchronization.
    if(_cache == null)
      _cache = CacheEh.getNewInstance();
    return _cache;
  }

  /**
   * Returns the persistence context associated with this BbPersistenceManager
   * 
   * @return the context
   */
  public final PersistenceContext getContext()
  {
    return _context;
  }

  public final LogService getLogService()
  {
    return _log;
  }

  /**
   * Returns a loader that implements the interface specified and that is compatible with the current app version
   * 
   * @param <T>
   *          the type of the Loader
   * @param loaderType
   *          the class of the requested Loader
   * @return the matching Loader
   * @throws PersistenceException
   *           if a match could not be found
   */
  public final <T extends Loader> T getLoader(Class<T> loaderType) throws PersistenceException
  {
    AppVersion version = _container.getAppVersion();
    return getLoader(loaderType, version);
  }

  /**
   * @param <T>
   *          the type of the Loader
   * @param loaderType
   *          the class of the requested Loader
   * @param appVersion
   *          the app version to match loaders against
   * @return A Loader from the matching app version
   * @throws PersistenceException
   *           if a loader of the appropriate app version could not be found
   */
  public final <T extends Loader> T getLoader(Class<T> loaderType, AppVersion appVersion) throws PersistenceException
  {
    // Unchecked cast; the bound implementation must really implement loaderType.
    return (T) getLoader(loaderType.getName(), appVersion);
  }

  /**
   * @param loaderType
   *          the class name of the requested Loader
   * @return A loader for the specified type
   * @throws PersistenceException
   *           if a loader for the specified type could not be found
   */
  public final Loader getLoader(String loaderType) throws PersistenceException
  {
    AppVersion version = _container.getAppVersion();
    return getLoader(loaderType, version);
  }

  /**
   * @param loaderType
   *          the class name of the requested Loader
   * @param appVersion
   *          the app version to match
   * @return A Loader for the specified type and app version
   * @throws PersistenceException
   *           if a loader for the specified type and app version could not be found
   */
  public final Loader getLoader(String loaderType, AppVersion appVersion) throws PersistenceException
  {
    // Loaders are cached per type and app version, so init and listener registration run once per
    // key.
    Loader loader = (Loader) checkLPCache(loaderType, appVersion);
    if(loader == null) {
      loader = (Loader) PersistenceManagerConfig.getBoundImplementation(loaderType, appVersion);
      loader.init(this, appVersion);
      if(loader instanceof CachingLoader) {
        CachingLoader cl = (CachingLoader) loader;
        // No cache listener is registered for the administrative container
        if(_container != ((Bb6PersistenceService) PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().getContainer())
          registerCacheListener(new CachingLoaderListener(cl));
      }
      addToLPCache(loaderType, appVersion, loader);
    }
    return loader;
  }

  /**
   * @param persisterType
   *          the class name of the requested Persister
   * @return A persister for the specified type
   * @throws PersistenceException
   *           if a persister for the specified type could not be found
   */
  public final Persister getPersister(String persisterType) throws PersistenceException
  {
    AppVersion version = _container.getAppVersion();
    return getPersister(persisterType, version);
  }

  /**
   * @param persisterType
   *          the class name of the requested Persister
   * @param appVersion
   *          the app version to match
   * @return A Persister for the specified type and app version
   * @throws PersistenceException
   *           if a persister for the specified type and app version could not be found
   */
  public final Persister getPersister(String persisterType, AppVersion appVersion) throws PersistenceException
  {
    Persister persister = (Persister) checkLPCache(persisterType, appVersion);
    if(persister == null) {
      // Unlike loaders, persisters never register a cache listener.
      persister = (Persister) PersistenceManagerConfig.getBoundImplementation(persisterType, appVersion);
      persister.init(this, appVersion);
      addToLPCache(persisterType, appVersion, persister);
    }
    return persister;
  }

  /**
   * Generates an id for this persisted object
   * 
   * @param dataType the datatype this id will point to
   * @param strKey the string key associated with this persisted object
   * @return the generated Id
   * @throws PersistenceException
   */
  public Id generateId(DataType dataType, String strKey) throws PersistenceException
  {
    return _container.generateId(dataType, strKey);
  }

  /**
   * Generates an id for this persisted object
   * 
   * @param dataType the datatype this id will point to
   * @param nKey1 the first integer key associated with this persisted object
   * @param nKey2 the second integer key associated with this persisted object
   * @return the generated Id
   * @throws PersistenceException
   */
  public Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException
  {
    return _container.generateId(dataType, nKey1, nKey2);
  }

  /**
   * Generates an id for this persisted object.
   * 
   * @param dataType the datatype this id will point to
   * @param nKey1 the first integer key associated with this persisted object
   * @return the generated Id
   * @throws PersistenceException
   */
  public Id generateId(DataType dataType, int nKey1) throws PersistenceException
  {
    return _container.generateId(dataType, nKey1);

  }

  /**
   * Determines if the id is valid for this container
   * 
   * @param id the Identifier to validate
   * @return whether it is valid
   */
  public boolean isValidId(Id id)
  {
    return _container.isValidId(id);
  }

  /**
   * Executes a database query against the database container. Not valid against any other container. Errors are
   * encoded as PersistenceExceptions. You may subclass instances of the Query class for specific queries. They
   * encapsulate the query metadata, parameter marshalling, and result processing.
   * 
   * @param query the database query to run
   * @throws PersistenceException if an error occurs while running the query
   */
  public void runDbQuery(final Query query) throws PersistenceException
  {
    runDbQuery(query,null);
  }
  /**
   * Executes a database query using the provided connection against the database container. Not valid against any other container. Errors are
   * encoded as PersistenceExceptions. You may subclass instances of the Query class for specific queries. They
   * encapsulate the query metadata, parameter marshalling, and result processing.
   * 
   * @param query the database query to run
   * @param con the db connection to use
   * @throws PersistenceException if an error occurs while running the query
   */  
  public void runDbQuery(final Query query, final Connection con) throws PersistenceException
  {
    try
    {
      // Runs the query with this code's privileges; PersistenceException thrown inside comes back
      // wrapped and is unwrapped below.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
                                    {
                                      public Object run() throws PersistenceException
                                      {
                                        if(!(_container instanceof DatabaseContainer))
                                          throw new PersistenceException("Can't execute database query on non-database container");
          
                                        try {
                                          query.init( ((DatabaseContainer) _container).getBbDatabase(), _container);
                                          // A null connection is passed through unchanged to
                                          // executeQuery.
                                          query.executeQuery(con);
                                        } catch(ConnectionNotAvailableException e) {
                                          throw new PersistenceException("Error running query: "+e.getMessage(), e);
                                        } catch(SQLException e) {
                                          throw new PersistenceException("Error running query: "+e.getMessage(), e);
                                        } catch(KeyNotFoundException e) {
                                          throw new PersistenceException("Error running query: "+e.getMessage(), e);
                                        } finally {
                                          // The query is closed even when it fails.
                                          query.close();
                                        }
                                        return null;
                                      }
          
                                    });
    } catch(PrivilegedActionException e) {
      Throwable cause = e.getCause();
      if(cause instanceof PersistenceException)
        throw (PersistenceException) cause;
      else
        throw new PersistenceException(cause);
    }
  }

  /**
   * Private constructor
   */
  private BbPersistenceManager(Container container, PersistenceContext context) throws InitializationException
  {
    _container = container;
    _context = context;
    _listenerMap = new HashMap<String, CacheListener>();
    _listenerToSignalMap = new HashMap<String, Map<String, Signal>>();

    // Runs for every new manager, including the one returned each time by the context-taking
    // getInstance.
    PersistenceManagerConfig.init();

    _log = LogServiceFactory.getInstance();
  }

  /**
   * Loads the loader, or failing that the persister, for every configured binding.
   */
  protected void initLoadersAndPersisters() throws InitializationException
  {
    Set<String> bindings = PersistenceManagerConfig.getBindings();
    for(String key : bindings) {
      // Each binding is tried first as a loader, then as a persister; a binding that is neither is
      // only logged at debug level.
      try {
        getLoader(key);
      } catch(Throwable exc) {
        try {
          getPersister(key);
        } catch(Throwable t) {
          LogServiceFactory.getInstance().logDebug("initLoadersAndPersisters", t);
        }
      }
    }
  }

  /**
   * Retrieves an item from the look-up cache
   */
  private Object checkLPCache(String strType, AppVersion appVersion)
  {
    return _lpCache.get(generateLPCacheKey(strType, appVersion));
  }

  /**
   * Adds an item to the look-up cache
   */
  private void addToLPCache(String strType, AppVersion appVersion, Loader loader)
  {
    _lpCache.put(generateLPCacheKey(strType, appVersion), loader);
  }

  /**
   * Adds an item to the look-up cache
   */
  private void addToLPCache(String strType, AppVersion appVersion, Persister persister)
  {
    _lpCache.put(generateLPCacheKey(strType, appVersion), persister);

  }

  /**
   * Generate a look-up cache key from the two input parameters
   */
  private String generateLPCacheKey(String strType, AppVersion appVersion)
  {
    // Example key: a type name "x.Loader" with version v gives "x.Loader:" followed by v as text.
    return strType + ":" + appVersion;
  }

  /**
   * Adds the bindings from the given file to the persistence configuration.
   * 
   * @param filePath Path of file containing additional configuration bindings
   * @throws InitializationException
   */
  public void addConfigurationBindings(String filePath) throws InitializationException
  {
    // Delegate
    PersistenceManagerConfig.addBindingsFromFile(filePath);
  }

  /**
   * Adds a configuration bindings stream to the current set of bindings to this BbPersistenceManager
   * 
   * @param in The InputStream containing the configuration binding contents
   * @throws InitializationException
   */
  public void addConfigurationBindings(InputStream in) throws InitializationException
  {
    PersistenceManagerConfig.addBindingsFromInputStream(in);
  }

  /**
   * Runs the signal update for all caches.
   */
  protected void runSignalUpdate()
  {
    // Any failure is logged and swallowed, so a failed update leaves every cache as it was.
    try {
      // Run the query to obtain the last touch times for the
      // known signals.
      LoadSignalTimesQuery query = new LoadSignalTimesQuery();
      runDbQuery(query);

      // Now, iterate all existing signals looking for changes; if
      // we find one, notify the caches listening for that event.
      synchronized(_listenerToSignalMap) {
        for(Iterator<Map<String, Signal>> it1 = _listenerToSignalMap.values().iterator(); it1.hasNext();) {
          Map<String, Signal> map = it1.next();
          for(Iterator<Signal> it2 = map.values().iterator(); it2.hasNext();) {
            Signal signal = it2.next();
            long time = query.getLastModified(signal.tokenName);
            CacheListener lstnr = _listenerMap.get(signal.listenerName);
            // A listener refreshes only when the database time is newer than the last seen one;
            // untouched tokens read -1 and never trigger.
            if(time > signal.lastModified) {
              signal.lastModified = time;
              lstnr.refresh(signal.tokenName);
            }
          }
        }
      }
    } catch(Exception e) {
      _log.logError("Failed to run cache update.", e);
    }
  }

  /**
   * Register a cache-listener.
   * 
   * @param lstn The listener to register.
   */
  public void registerCacheListener(CacheListener lstn)
  {
    // A second registration under the same name replaces the earlier listener and its signals.
    String[] tokens = lstn.getTokens();
    Map<String, Signal> tokenMap = new HashMap<String, Signal>();
    for(int i = 0; i < tokens.length; i++) {
      Signal sig = new Signal(tokens[i], lstn.getName());
      tokenMap.put(sig.tokenName, sig);
    }
    synchronized(_listenerToSignalMap) {
      _listenerToSignalMap.put(lstn.getName(), tokenMap);
    }
    synchronized(_listenerMap) {
      _listenerMap.put(lstn.getName(), lstn);
    }
  }

  /**
   * Invoke to queue a refresh operation on a given CacheListener on the transaction associated with the connection
   * manager set on this persistence manager.
   */
  public void refreshLoader(String loaderType) throws PersistenceException
  {
    CachingLoader cl = (CachingLoader) getLoader(loaderType);
    String tknString = cl.getCacheFileName();
    // Strips the ".db" suffix so the token matches the names kept by Signal.
    if(tknString.endsWith(".db"))
      tknString = tknString.substring(0, tknString.indexOf(".db"));
    notifyCache(cl.getClass().getName(), tknString);
  }

  /**
   * Notify the cache to refresh.
   * 
   * @param listener The class name of the listener to notify.
   * @param token The key associated with the data being modified.
   */
  public void notifyCache(String listener, String token) throws PersistenceException
  {
    try {
      // Register with the ConnectionManager, if we are in Txn
      ConnectionManager.registerPendingCacheRefresh(this, listener, token);

      // Now go ahead and signal us
      Map<String, Signal> sigMap = (Map<String, Signal>) _listenerToSignalMap.get(listener);
      if(sigMap == null) {
        // There is nobody listening
        return;
      }
      Signal signal = (Signal) sigMap.get(token);
      if(signal == null) {
        // No signal for this token
        return;
      }
      // Touches the database timestamp and records it locally, so this node does not refresh twice
      // on the next signal update.
      signal.notifyEvent();
      notifyListener(listener, token);
    } catch(Exception e) {
      // Every failure, including a missing listener map entry lookup error, surfaces as
      // PersistenceException.
      throw new PersistenceException("Error on generateTouch; the cache could not be signalled.", e);
    }
  }

  /**
   * Notify the cache listener to refresh without actually signaling
   * 
   * @param listener The class name of the listener to notify.
   * @param token The key associated with the data being modified.
   */
  public void notifyListener(String listener, String token) throws PersistenceException
  {
    CacheListener lstn = (CacheListener) _listenerMap.get(listener);
    if(lstn == null) {
      // No listener registered under this name
      return;
    }
    lstn.refresh(token);
  }
  /**
   * Inner class for a signal.
   */
  private class Signal
  {
    public String tokenName;
    public String listenerName;
    public long lastModified;

    public Signal(String tok, String lstr)
    {
      // Tokens are stored without their .db suffix
      if(tok.endsWith(".db"))
        tok = tok.substring(0, tok.indexOf(".db"));
      tokenName = tok;
      listenerName = lstr;
      // Starts at 0, so the first signal update refreshes for any token with a stored time after
      // the epoch.
      lastModified = 0;
    }

    void notifyEvent()
    {
      TouchSignalQuery query = new TouchSignalQuery(tokenName);
      try {
        runDbQuery(query);
        lastModified = query._result;
      } catch(PersistenceException pe) {
        // A failed touch is only logged; lastModified keeps its old value.
        _log.logError("Failed to notifyCache()", pe);
      }
    }
  }

  /**
   * Inner query class to make a cache signal.
   */
  private static class TouchSignalQuery extends StoredProcedureQuery
  {
    String _cacheKey;
    long _result;

    TouchSignalQuery(String cacheKey)
    {
      super("touch_cache");
      _cacheKey = cacheKey;
      super.addInputParameter("p_cache_key");
      super.addOutputParameter("p_last_modified");
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      stmt.setString(1, _cacheKey);
      stmt.registerOutParameter(2, Types.TIMESTAMP);
    }

    public void processResults(CallableStatement stmt) throws SQLException
    {
      // Parameter 2 is the registered TIMESTAMP output; a null result would throw here.
      _result = stmt.getTimestamp(2).getTime();
    }

    public boolean getUseResultSet()
    {
      return false;
    }
  }

  /**
   * Inner query class to load all existing signal times as of this point in time.
   */
  private static class LoadSignalTimesQuery extends SelectQuery
  {
    private final Map<String, Long> _mapTimes = new HashMap<String, Long>();

    protected void processRow(ResultSet rst) throws SQLException
    {
      String cacheKey = rst.getString("cache_key");
      Timestamp tStamp = rst.getTimestamp("last_modified");
      // Tokens with a null timestamp are stored as UNTOUCHED (-1), so they never count as newer.
      long lastModified = BbPersistenceManager.UNTOUCHED;
      if(tStamp != null) {
        lastModified = tStamp.getTime();
      }
      _mapTimes.put(cacheKey, new Long(lastModified));
    }

    long getLastModified(String signalKey)
    {
      Long value = (Long) _mapTimes.get(signalKey);
      if(value == null) {
        return BbPersistenceManager.UNTOUCHED;
      }
      return value.longValue();
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = "select cache_key, last_modified from cache_tokens";
      return con.prepareStatement(sql);
    }
  }

  /**
   * Member object container for this persistence manager
   */
  private Container _container = null;

  /**
   * Member object context for this persistence manager
   */
  private PersistenceContext _context = null;

  /**
   * Used to retain object data across loader invocations
   */
  private CacheEh _cache = null;

  /**
   * Container-to-instance mapping
   */
  private static Map<Container, BbPersistenceManager> _containerToInstance = new Hashtable<Container, BbPersistenceManager>();

  /**
   * Vi-to-container map.
   */
  private static Map<VirtualInstallation, Container> _viToContainer = new Hashtable<VirtualInstallation, Container>();

  /**
   * Log service for this persistence manager
   */
  private LogService _log = null;

  /**
   * Data cache for loader/persister classes
   */
  private final Map<String, Object> _lpCache = new Hashtable<String, Object>();

  /**
   * Map containing all cache listeners, keyed by their distinct names.
   */
  private final Map<String, CacheListener> _listenerMap;

  /**
   * This map is indexed by listener name, and each entry points to another Map of that listener's signals, keyed by
   * token name.
   */
  private final Map<String, Map<String, Signal>> _listenerToSignalMap;

  private static final long UNTOUCHED = -1;
}
