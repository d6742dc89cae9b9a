package blackboard.db;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.db.impl.BbDatabaseDataSource;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.impl.AbstractDbSchema;
import blackboard.db.schema.impl.MSSqlSchema;
import blackboard.db.schema.impl.OracleSchema;
import blackboard.platform.config.BbConfig;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A data store: its descriptor and the connection manager pooling its connections. The stores are
 * registered by key, from the db-config XML (initialize) and per virtual installation
 * (registerContext); statistics stores are kept apart from the main ones.
 */
public class BbDatabase
{
  private static final int MAX_BINDING_PARAMETERS = 1000;

  /**
   * Lookups are not synchronized and rely on Hashtable's own locking. Registration and shutdown
   * are synchronized on the class.
   */
  private static final Map<String, BbDatabase> _instances = new Hashtable<String, BbDatabase>();
  private static final Map<String, BbDatabase> _statsInstances = new Hashtable<String, BbDatabase>();
  /**
   * Set from the descriptor marked default. While it is null, the default key comes from the
   * configured database identifier.
   */
  private static String _defaultKey = null;

  private final DataStoreDescriptor _descriptor;
  private final ConnectionManager _connectionManager;

  private BbDatabase(DataStoreDescriptor descriptor) throws InitializationException
  {
    _descriptor = descriptor;
    _connectionManager = new ConnectionManager(descriptor);
  }

  /**
   * Reads the db-config XML at the given path (relative paths are resolved against the
   * blackboard folder) and registers each data store it names.
   */
  public static synchronized void initialize(String configFilePath) throws InitializationException
  {
    if (configFilePath == null)
    {
      throw new InitializationException("No database configuration file given");
    }
    File file = new File(configFilePath.trim());
    // A relative path that is not found from the working directory is resolved through the
    // configuration service instead.
    if (!file.isAbsolute() && !file.exists())
    {
      file = ConfigurationServiceFactory.getInstance().resolveFile(configFilePath.trim());
    }
    Vector<DataStoreDescriptor> descriptors = DataStoreDescriptor.parseConfigFile(file.getPath());
    for (DataStoreDescriptor dsd : descriptors)
    {
      registerContext(dsd);
      // If several descriptors are marked default, the last one parsed wins.
      if (dsd.isDefault())
      {
        _defaultKey = dsd.getKey();
      }
    }
  }

  /**
   * Registers the store a descriptor describes; a store registered before under the key is
   * replaced (holders of the old one keep using it).
   */
  public static synchronized void registerContext(DataStoreDescriptor dsd) throws InitializationException
  {
    // Statistics stores are kept in their own map, so a statistics store and a main store may
    // share a key.
    Map<String, BbDatabase> map = dsd.isStatisticInstance() ? _statsInstances : _instances;
    // The store, with its connection manager, is built before the put. If building throws, the
    // store registered earlier stays in place.
    map.put(dsd.getKey(), new BbDatabase(dsd));
  }

  /**
   * Closes every pool and forgets all stores.
   */
  public static synchronized void shutdown()
  {
    // Pools are closed before the maps are cleared. A store fetched earlier still holds its closed
    // pool.
    for (BbDatabase db : _instances.values())
    {
      db.getConnectionManager().close();
    }
    for (BbDatabase db : _statsInstances.values())
    {
      db.getConnectionManager().close();
    }
    _instances.clear();
    _statsInstances.clear();
    _defaultKey = null;
  }

  public static BbDatabase getDefaultInstance()
  {
    return getInstance(_defaultKey != null ? _defaultKey : getDefaultInstanceName());
  }

  /**
   * @return the store registered under the key, or null when there is none
   */
  public static BbDatabase getInstance(String key)
  {
    // A null key returns null here, because Hashtable.get would throw on it.
    return key == null ? null : _instances.get(key);
  }

  public static BbDatabase getInstance(VirtualInstallation vi)
  {
    // The stores of a virtual installation are keyed by its Bb UID.
    return getInstance(vi.getBbUid());
  }

  public static BbDatabase getStatisticsInstance(String key)
  {
    return key == null ? null : _statsInstances.get(key);
  }

  public static BbDatabase getStatisticsDefaultInstance()
  {
    // Uses the same key as getDefaultInstance, looked up in the statistics map.
    return getStatisticsInstance(_defaultKey != null ? _defaultKey : getDefaultInstanceName());
  }

  public static String getDefaultInstanceName()
  {
    return AbstractDbSchema.getDefaultInstanceName(getIdentifier());
  }

  public static String getAdminInstanceName()
  {
    return AbstractDbSchema.getAdminInstanceName(getIdentifier());
  }

  private static String getIdentifier()
  {
    // Any runtime failure reading the property gives a null identifier to AbstractDbSchema.
    try
    {
      return ConfigurationServiceFactory.getInstance().getBbProperty(BbConfig.DATABASE_IDENTIFIER);
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  public ConnectionManager getConnectionManager()
  {
    return _connectionManager;
  }

  public DataStoreDescriptor getDescriptor()
  {
    return _descriptor;
  }

  public AppVersion getAppVersion()
  {
    return _descriptor.getAppVersion();
  }

  public String getDatabaseType()
  {
    return getAppVersion().getType();
  }

  public boolean isOracle()
  {
    return AppVersion.ORACLE_DB_TYPE.equalsIgnoreCase(getDatabaseType());
  }

  public boolean isSqlServer()
  {
    return AppVersion.SQLSERVER_DB_TYPE.equalsIgnoreCase(getDatabaseType());
  }

  public boolean isMySql()
  {
    return AppVersion.MYSQL_DB_TYPE.equalsIgnoreCase(getDatabaseType());
  }

  /**
   * The same limit is reported for every database type.
   */
  public int getMaximumNumberOfBindingParameters()
  {
    return MAX_BINDING_PARAMETERS;
  }

  /**
   * The schema catalog of this store; only Oracle and SQL Server have one.
   */
  public DbSchema getSchema()
  {
    // A new schema object is built on each call; nothing is cached.
    String key = _descriptor.getKey();
    if (isOracle())
    {
      return new OracleSchema(new BbDatabaseDataSource(key), _descriptor.getDbName(), key);
    }
    if (isSqlServer())
    {
      return new MSSqlSchema(new BbDatabaseDataSource(key), _descriptor.getDbName(), key);
    }
    // MySQL and every other type end here.
    throw new UnsupportedOperationException("No schema support for database type " + getDatabaseType());
  }
}
