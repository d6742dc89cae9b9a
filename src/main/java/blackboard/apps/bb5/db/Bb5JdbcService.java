package blackboard.apps.bb5.db;

import blackboard.base.InitializationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.db.JdbcService;

/**
 * @deprecated -- obtain an instance of BbDatabase by calling the new BbDatabase.getDefaultInstance(), BbDatabase.getInstance(key)
 * static methods
 */
@Deprecated
public class Bb5JdbcService implements JdbcService
{
  /**
   * Property whose value is handed unchanged to BbDatabase.initialize; protected so subclasses
   * overriding initializeDatabase can read the same key.
   */
  protected static final String PARAM_CONFIG = "blackboard.service.db.param.config";
  private static final String PARAM_TRACE_CONNECTION_COUNT = "blackboard.service.db.param.trace-connection-count";
  private static final String PARAM_TRACE_NESTED_CONNECTIONS = "blackboard.service.db.param.trace-nested-connections";
  
  /**
   * JdbcService constructor.
   */
  public Bb5JdbcService()
  {
    super();
  }

  /**
   * Initialize all of the underlying databases from the database configuration file.
   * @param config A handle on the configuration service.
   * @throws InitializationException If database initialization fails.
   */
  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    // Initialize tracing from the configuration file.
    boolean traceNested = Boolean.valueOf(config.getBbProperty(PARAM_TRACE_NESTED_CONNECTIONS)).booleanValue();
    // Boolean.valueOf yields false for a missing or non-"true" property, so tracing stays off
    // unless explicitly enabled.
    ConnectionManager.setTraceNestedConnections(traceNested);
    boolean traceConnectionCount = Boolean.valueOf(config.getBbProperty(PARAM_TRACE_CONNECTION_COUNT)).booleanValue();
    ConnectionManager.setTraceConnectionCount(traceConnectionCount);

    // Tracing flags are set before the databases are initialized, so connections opened during
    // initialization are already traced.
    initializeDatabase(config);
  }
  
  /**
   * Subclasses can override this to initialize databases another way while keeping the tracing
   * setup in serviceInit.
   */
  protected void initializeDatabase(ConfigurationService config) throws InitializationException
  {
    BbDatabase.initialize(config.getBbProperty(Bb5JdbcService.PARAM_CONFIG));
  }

  /**
   * Perform any last minute cleanup and release all database resources allocated by this service.
   */
  public void serviceShutdown()
  {
    // Releases databases through the static BbDatabase, so every holder of a BbDatabase obtained
    // from this service is affected.
    BbDatabase.shutdown();
  }

  /**
   * Startup the service instance to begin performing functions.
   * Empty method, there is nothing to start.
   */
  public void serviceStartup()
  {
  }

  /**
   * @return The interface that the client should use to access the service.
   */ 
  public Class<?> getServiceInterface()
  {
    // Clients look this service up by JdbcService, not by this class.
    return JdbcService.class;
  }

  /**
   * Return the database instance associated with this context.
   * This allows service users to obtain database connections from the pooled connection manager.
   * @return The default database to use from within this context.
   */
  public BbDatabase getDefaultDatabase()
  {
    // Delegates to the static accessor; this service holds no database state of its own.
    return BbDatabase.getDefaultInstance();
  }
  
  /**
   * @param key The key of the database to retrieve.
   * @return The database instance associated with the given key.
   */
  public BbDatabase getDatabaseByKey(String key)
  {
    return BbDatabase.getInstance(key);
  }
}
