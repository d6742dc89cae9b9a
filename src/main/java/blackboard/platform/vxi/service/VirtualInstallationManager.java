package blackboard.platform.vxi.service;

import blackboard.base.InitializationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DataStoreDescriptor;
import blackboard.db.DbUtil;
import blackboard.db.schema.impl.AbstractDbSchema;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.db.JdbcServiceFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.platform.vxi.persist.VirtualInstallationDbLoader;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The one and only Virtual Installation manager. This entity is responsible for loading and caching
 * Virtual Installations and Virtual Hosts.
 */
public class VirtualInstallationManager implements CorePlatformService, SingletonService
{

  /**
   * tokens to be replaced in the JDBC url templates
   */
  private final static String DB_NAME = "{db.name}";
  /**
   * These tokens are replaced literally in both the main and the statistics JDBC url templates; a
   * template without a token is left unchanged for that value.
   */
  private final static String DB_PORT = "{db.port}";
  private final static String DB_SERVER = "{db.server}";
  private final static String DB_INSTANCE = "{db.instance}";

  private final static String ORACLE = "oracle";

  /**
   * maps virtual installation id -> virtual installation
   */
  private final Map<String, VirtualInstallation> _hVirtualInstallationTable;
  /**
   * maps host name and host id -> virtual host
   */
  private final Map<String, VirtualHost> _hVirtualHostTable;

  /**
   * default host name.
   */
  private String _strDefHost;

  /**
   * Creates a VirtualInstallationManager with empty caches; they are filled in serviceInit.
   */
  public VirtualInstallationManager()
  {
    // An empty default host name matches no cached host, so before a default host is loaded,
    // lookups of unknown names find nothing.
    _strDefHost = "";
    // Hashtable rejects null keys and values, so every put below needs a non-null host name, id
    // string and entry.
    _hVirtualInstallationTable = new Hashtable<>();
    _hVirtualHostTable = new Hashtable<>();
  }

  public Class<?> getServiceInterface()
  {
    // Registration is keyed on the concrete class, which is also what the factory looks up.
    return this.getClass();
  }

  public void serviceShutdown()
  {
  }

  public void serviceStartup()
  {
  }

  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    try
    {
      initVirtualCache(config);
    }
    catch (PersistenceException e)
    {
      // Only persistence failures are wrapped here; an InitializationException from registering a
      // database binding passes through unchanged.
      throw new InitializationException("VirtualInstallation initialization failed.", e);
    }
  }

  /**
   * Retrieves the default VI.
   * 
   * @return the default VI
   */
  public VirtualInstallation getDefaultVirtualInstallation()
  {
    // Passing true selects the plain, unlocalized error text, so the default lookup does not
    // depend on the message bundle.
    return getVirtualInstallationByBbuid(BbDatabase.getDefaultInstanceName(), true);
  }

  /**
   * Retrieves the VirtualInstallation for a given host name.
   * 
   * @param hostName the host name
   * @return the VirtualInstallation that the given host belongs to.
   */
  public VirtualInstallation getVirtualInstallation(String hostName) throws VirtualSystemException
  {
    // normalize unknown hosts (aliases)to default host
    final VirtualHost vh = getVirtualHost(hostName.toLowerCase());
    // The host lookup never returns a host that is offline or unknown without falling back to the
    // default host, so the id used here always comes from a cached host.
    final VirtualInstallation vi = (VirtualInstallation) _hVirtualInstallationTable.get(vh
        .getVirtualInstallationId().toExternalString());

    if (null == vi)
      throw new VirtualSystemException(buildMessage("platform.vi.err.load", new Object[]
      {
        hostName
      }));

    // A cached installation can still be marked offline; it is refused here rather than dropped
    // from the cache.
    if (vi.getOnlineIndicator() == false)
      throw new VirtualSystemException("Virtual Installation has been taken offline. "
          + "It is not available at this time.");

    return vi;
  }

  /**
   * Retrieves the Virtual Installation for a given id.
   * 
   * @param id the id of the Virtual Installation to be retrieved
   * @return the Virtual Installation for the given id
   */
  public VirtualInstallation getVirtualInstallationById(Id id) 
    throws VirtualSystemException
  {
    // The cache key is the external string form of the id, the same form used when the cache is
    // filled.
    VirtualInstallation vi = _hVirtualInstallationTable.get(id.toExternalString()); 
    
    if (null == vi)
      throw new VirtualSystemException(buildMessage("platform.vi.err.load.vi.id", 
          new Object[]{id}));

    return vi;
  }

  /**
   * Retrieves the Virtual Installation for a given bbuid.
   * 
   * @param bbuid the unique bbuid of the Virtual Installation to be retrieved
   * @return the Virtual Installation for the given bbuid
   */
  public VirtualInstallation getVirtualInstallationByBbuid(String bbuid)
      throws VirtualSystemException
  {
    return getVirtualInstallationByBbuid(bbuid, false);
  }
  
  /**
   * Retrieves the Virtual Installation for a given bbuid.
   * 
   * @param bbuid the unique bbuid of the Virtual Installation to be retrieved
   * @param forDefault true if the default VI is being looked up
   * @return the Virtual Installation for the given bbuid
   */
  public VirtualInstallation getVirtualInstallationByBbuid(String bbuid, boolean forDefault)
      throws VirtualSystemException
  {
    // This is a linear scan over all cached installations; the first one whose bbuid matches
    // exactly (case-sensitive) wins.
    Iterator<VirtualInstallation> it = _hVirtualInstallationTable.values().iterator();
    VirtualInstallation next;
    while (it.hasNext())
    {
      next = it.next();
      if (next.getBbUid().equals(bbuid))
        return next;
    }

    if (forDefault)
    {
      throw new VirtualSystemException(
          "Could not load virtual installation for buid: " + bbuid);
    }
    else
    {
      throw new VirtualSystemException(buildMessage("platform.vi.err.load.vi.bbuid",
          new Object[] { bbuid }));    
    }
  }


  /**
   * Gets a list of all VirtualHosts
   * 
   * @return a list of all VirtualHosts
   */
  public List<VirtualHost> getAllVirtualHosts()
  {
    // Each call returns a fresh list, so callers may modify it without touching the cache.
    List<VirtualHost> bList = null;
    // The host table holds every host twice, under its lower-cased name and under its id string,
    // so each host is added to this list only once.
    final Collection<VirtualHost> hosts = _hVirtualHostTable.values();

    bList = new ArrayList<VirtualHost>();
    for (VirtualHost vHost : hosts)
    {
      if (!bList.contains(vHost))
        bList.add(vHost);
    }

    return bList;
  }

  /**
   * Gets a list of the VirtualHosts belonging to the given VirtualInstallation
   * 
   * @return a list of the VirtualHosts of the given VirtualInstallation
   */
  public List<VirtualHost> getVirtualHostsByVirtualInstallation(VirtualInstallation vi)
  {
    List<VirtualHost> bList = null;
    // The same host appears under two keys, so each matching host is added only once.
    final Collection<VirtualHost> hosts = _hVirtualHostTable.values();

    bList = new ArrayList<VirtualHost>();
    for (VirtualHost vHost : hosts)
    {
      if (!vHost.getVirtualInstallationId().equals(vi.getId()))
        continue;

      if (!bList.contains(vHost))
        bList.add(vHost);
    }

    return bList;
  }

  /**
   * Retrieves the host count for the given virtual installation
   * 
   * @param vi a virtual installation.
   * @return the host count retrieved as a long
   * @throws VirtualSystemException if host count cannot be retrieved
   */
  public long getHostCount(VirtualInstallation vi) throws VirtualSystemException
  {
    Connection conn = null;
    PreparedStatement  stmt = null;
    ResultSet rst = null;
    long cnt = 0;

    try
    {
      // Host rows live in the administration database, not in the installation's own database, so
      // the administration connection is used.
      conn = ConnectionManager.getAdministrationConnection();

      stmt = conn.prepareStatement(
          "select count(bh.pk1) from bb_instance_host bh, bb_instance bi " +
          "where bh.bb_instance_pk1 = bi.pk1 and bi.bbuid = ?"); 

      String bbUID = vi.getBbUid();
      stmt.setString(1, bbUID);
      
      rst = stmt.executeQuery();
      // A count query always returns one row, so the result of next() is not checked.
      rst.next();
      cnt = rst.getLong(1);
    }
    catch (Exception e)
    {
      // Any failure, including SQL errors, is rethrown as the unchecked VirtualSystemException
      // with the original cause kept.
      throw new VirtualSystemException(e.getLocalizedMessage(), e);
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);

      // The connection is released only if it was obtained, so a failure while connecting does not
      // release a null connection.
      if (conn != null)
        ConnectionManager.releaseAdministrationConnection(conn);
    }

    return cnt;
  }

  /**
   * Retrieves the user count for the given virtual installation
   * 
   * @param vi a virtual installation.
   * @return the user count retrieved as a long
   * @throws VirtualSystemException if user count cannot be retrieved
   */
  public long getUserCount(VirtualInstallation vi) throws VirtualSystemException
  {
    ConnectionManager cMgr = null;
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;

    long cnt = 0;

    try
    {
      // Counts are read from the installation's own database through the connection manager
      // registered for it.
      cMgr = BbDatabase.getInstance(vi).getConnectionManager();
      con = cMgr.getConnection();
      // Only rows with row_status 0 are counted, and the 'integration' and 'guest' accounts are
      // left out.
      stmt = con.prepareStatement("select count(pk1) from users where row_status=0 and "
          + "user_id not in ('integration','guest')");
      rst = stmt.executeQuery();
      rst.next();
      cnt = rst.getLong(1);
    }
    catch (Exception e)
    {
      throw new VirtualSystemException(e.getLocalizedMessage(), e);
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);

      // A connection manager can exist while the connection is still null if getConnection failed;
      // the null is passed to releaseConnection.
      if (cMgr != null)
        cMgr.releaseConnection(con);
    }

    return cnt;
  }

  /**
   * Retrieves the course site count for the given virtual installation
   * 
   * @param vi a virtual installation.
   * @return the course site count retrieved as a long
   * @throws VirtualSystemException if course site count cannot be retrieved
   */
  public long getCourseSiteCount(VirtualInstallation vi) throws VirtualSystemException
  {
    ConnectionManager cMgr = null;
    Connection con = null;

    PreparedStatement stmt = null;
    ResultSet rst = null;
    long cnt = 0;

    try
    {
      cMgr = BbDatabase.getInstance(vi).getConnectionManager();
      con = cMgr.getConnection();
      // Course sites are course_main rows with service_level 'F'; organizations use 'C' in the
      // same table.
      stmt = con.prepareStatement("select count(pk1) from course_main where row_status=0 and "
          + "service_level='F'");
      rst = stmt.executeQuery();
      rst.next();
      cnt = rst.getLong(1);
    }
    catch (Exception e)
    {
      throw new VirtualSystemException(e.getLocalizedMessage(), e);
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);

      if (cMgr != null)
        cMgr.releaseConnection(con);
    }

    return cnt;
  }

  /**
   * Retrieves the organization count for the given virtual installation
   * 
   * @param vi a virtual installation.
   * @return the organization count retrieved as a long
   * @throws VirtualSystemException if organization count cannot be retrieved
   */
  public long getOrganizationCount(VirtualInstallation vi) throws VirtualSystemException
  {
    ConnectionManager cMgr = null;
    Connection con = null;

    PreparedStatement stmt = null;
    ResultSet rst = null;
    long cnt = 0;

    try
    {
      cMgr = BbDatabase.getInstance(vi).getConnectionManager();
      con = cMgr.getConnection();
      stmt = con.prepareStatement("select count(pk1) from course_main where row_status=0 and "
          + "service_level='C'");
      rst = stmt.executeQuery();
      rst.next();
      cnt = rst.getLong(1);
    }
    catch (Exception e)
    {
      throw new VirtualSystemException(e.getLocalizedMessage(), e);
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);

      if (cMgr != null)
        cMgr.releaseConnection(con);
    }

    return cnt;
  }

  /**
   * Gets a list of all VirtualInstallations
   * 
   * @return a list of all VirtualInstallations
   */
  public List<VirtualInstallation> getAllVirtualInstallations()
  {
    // A fresh copy is returned, so changes to it never reach the cache.
    List<VirtualInstallation> bList = null;
    final Collection<VirtualInstallation> insts = _hVirtualInstallationTable.values();

    bList = new ArrayList<VirtualInstallation>();
    for (VirtualInstallation vInst : insts)
    {
      bList.add(vInst);
    }

    return bList;
  }

  /**
   * Gets a VirtualHost for a given name.
   * 
   * @param hostName the hostname
   * @return the VirtualHost with the given host name
   */
  public VirtualHost getVirtualHost(String hostName) throws VirtualSystemException
  {
    // Host names are stored lower-cased, so the lookup is case-insensitive.
    VirtualHost v = _hVirtualHostTable.get(hostName.toLowerCase());

    // Unknown host names, such as aliases, fall back to the default host.
    if (null == v) v = _hVirtualHostTable.get(_strDefHost.toLowerCase());

    // If neither the name nor the default host is cached, v is null here and this line throws
    // NullPointerException.
    if (v.getOnlineIndicator() == false)
      throw new VirtualSystemException("Virtual Installation has been taken offline. "
          + "It is not available at this time.");

    return v;
  }

  /**
   * Gets a VirtualHost for a given id.
   * 
   * @param id the id of the vHost to get
   * @return the VirtualHost with the given id
   */
  public VirtualHost getVirtualHostById(Id id) throws VirtualSystemException
  {
    // Hosts are also stored under their id string, so the same table serves name and id lookups.
    VirtualHost vHost = _hVirtualHostTable.get(id.toExternalString());

    if (null == vHost)
      throw new VirtualSystemException(buildMessage("platform.vi.err.load.vi.id",
          new Object[] { id.toExternalString() }));

    return vHost;
  }

  /**
   * Checks if a host is managed by the platform.
   * 
   * @param hostName the host name of the host to check for.
   * @return true if the host is managed by the platform
   */
  public boolean hasVirtualHost(String hostName)
  {
    // This checks only the exact lower-cased name and does not fall back to the default host.
    return _hVirtualHostTable.containsKey(hostName.toLowerCase());
  }

  /**
   * Initializes the memory cache for VirtualInstallations and VirtualHosts, called during
   * service initialization.
   * 
   * @param config
   * @throws PersistenceException if caches cannot be initialized
   * @throws InitializationException
   */
  private void initVirtualCache(ConfigurationService config)
      throws PersistenceException, InitializationException
  {
    BbPersistenceManager dbPm = null;
    try
    {
      // The cast ties this manager to the Bb6 persistence service; any failure to get the manager
      // is reported as a PersistenceException.
      dbPm = ((Bb6PersistenceService) PersistenceServiceFactory.getInstance())
          .getAdministrativeDbPersistenceManager();
    }
    catch (Exception e)
    {
      throw new PersistenceException(buildMessage("db.persist.err.no.manager"), e);
    }

    VirtualInstallationDbLoader viDbL = (VirtualInstallationDbLoader) dbPm
        .getLoader("VirtualInstallationDbLoader");
    VirtualHostDbLoader vhDbL = (VirtualHostDbLoader) dbPm.getLoader("VirtualHostDbLoader");

    /* setup virtual hosts */
    for (VirtualHost vh : vhDbL.loadAll())
    {

      // If the host is offline, we don't want to deal with it.
      if (vh.getOnlineIndicator() == false)
        continue;

      // Each online host goes in under two keys, its lower-cased name and its id string; both keys
      // must be kept in step.
      _hVirtualHostTable.put(vh.getHostname().toLowerCase(), vh);
      _hVirtualHostTable.put(vh.getId().toExternalString(), vh);

      // If several hosts are marked default, the last one loaded wins.
      if (vh.getIsDefault()) _strDefHost = vh.getHostname();
    }

    /* configure virtual installation bindings */
    for (VirtualInstallation vi : viDbL.loadAll())
    {
      // The database binding is registered before the installation is cached, so a failed
      // registration leaves it out of the cache.
      registerVirtualInstallationPersistence(config, vi);
      _hVirtualInstallationTable.put(vi.getId().toExternalString(), vi);
    }
  }

  public void updateViCache(ConfigurationService config)
      throws PersistenceException, InitializationException
  {
    BbPersistenceManager dbPm = null;
    try
    {
      dbPm = ((Bb6PersistenceService) PersistenceServiceFactory.getInstance())
          .getAdministrativeDbPersistenceManager();
    }
    catch (Exception e)
    {
      throw new PersistenceException(buildMessage("db.persist.err.no.manager"), e);
    }

    VirtualInstallationDbLoader viDbL = (VirtualInstallationDbLoader) dbPm
        .getLoader("VirtualInstallationDbLoader");
    VirtualHostDbLoader vhDbL = (VirtualHostDbLoader) dbPm.getLoader("VirtualHostDbLoader");

    for (VirtualHost vh : vhDbL.loadAll())
    {

      // If the host is offline, we don't want to deal with it.
      if (vh.getOnlineIndicator() == false)
        continue;

      // Only hosts with new names are added, under their name and their id; existing
      // entries are never replaced or removed.
      if (!_hVirtualHostTable.containsKey(vh.getHostname().toLowerCase()))
      {
        _hVirtualHostTable.put(vh.getHostname().toLowerCase(), vh);
        _hVirtualHostTable.put(vh.getId().toExternalString(), vh);

        if (vh.getIsDefault()) _strDefHost = vh.getHostname();
      }

      // The installation loop runs once for each online host, so installations are reloaded
      // repeatedly; the key check keeps each one registered only once.
      for (VirtualInstallation vi : viDbL.loadAll())
      {
        if (!_hVirtualInstallationTable.containsKey(vi.getId().toExternalString()))
        {
          registerVirtualInstallationPersistence(config, vi);
          _hVirtualInstallationTable.put(vi.getId().toExternalString(), vi);
        }
      }
    }
  }

  /**
   * Builds a string for the given key using the BundleManager.
   * 
   * @param key - the key to build for
   * @return the string with the given key
   */
  private String buildMessage(String key)
  {
    return BundleManagerFactory.getInstance().getBundle("platform").getString(key);
  }

  /**
   * Builds a string for the given key with the arguments using the BundleManager.
   * 
   * @param key the key to build for
   * @return the string with the given key and the arguments
   */
  private String buildMessage(String key, Object[] args)
  {
    return BundleManagerFactory.getInstance().getBundle("platform").getString(key, args);
  }

  private void registerVirtualInstallationPersistence(ConfigurationService config,
      VirtualInstallation vi) throws InitializationException
  {
    String dbType = vi.getDbType().toLowerCase();
    // The template key is built from the lower-cased database type, e.g. "oracle" becomes
    // "oracle-template", with "stats-oracle-template" for statistics.
    String dbKey = dbType + "-template";

    DataStoreDescriptor template = JdbcServiceFactory.getInstance().getDatabaseByKey(dbKey)
        .getDescriptor();

    String statDbKey = "stats-" + dbKey;

    DataStoreDescriptor statsTemplate = JdbcServiceFactory.getInstance().getDatabaseByKey(statDbKey)
        .getDescriptor();

    DataStoreDescriptor bbDsd = new DataStoreDescriptor();
    DataStoreDescriptor statDsd = new DataStoreDescriptor();

    // Both descriptors use the installation's bbuid as their key.
    statDsd.setIsStatisticInstance(true);
    bbDsd.setKey(vi.getBbUid());
    bbDsd.setAppVersion(template.getAppVersion());
    bbDsd.setIsDefault(false);

    statDsd.setKey(vi.getBbUid());
    statDsd.setAppVersion(statsTemplate.getAppVersion());
    statDsd.setIsDefault(false);

    String url = template.getJdbcUrl();
    Properties props = config.getBbProperties();

    // for PushUpdateTool, we get the database properties from the Bb properties and set them on <vi>.
    String pushUpdateTool = System.getProperty("BB_RUNNING_PUSHUPDATETOOL", "false");
    // When the push update tool runs, the installation's host, port and instance are overwritten
    // from the properties before the urls are built.
    if ("true".equals(pushUpdateTool)) 
      initializeVIFromProperties(vi, props);

    String statsName = AbstractDbSchema.getStatsNameForInstance(vi.getBbUid());

    // The statistics url is built only when the main template has a url; if it is null, neither
    // descriptor gets a url.
    if (url != null)
    {
      url = StringUtil.replace(url, DB_NAME, vi.getBbUid());
      url = StringUtil.replace(url, DB_PORT, String.valueOf(vi.getDbPort()));
      url = StringUtil.replace(url, DB_SERVER, vi.getDbHost());
      url = StringUtil.replace(url, DB_INSTANCE, vi.getDbInstance());

      bbDsd.setJdbcUrl(url);

      url = statsTemplate.getJdbcUrl();
      url = StringUtil.replace(url, DB_NAME, statsName);
      url = StringUtil.replace(url, DB_PORT, String.valueOf(vi.getStatDbPort()));
      url = StringUtil.replace(url, DB_SERVER, vi.getStatDbHost());
      url = StringUtil.replace(url, DB_INSTANCE, vi.getStatisticDbInstance());

      statDsd.setJdbcUrl(url);
    }
    bbDsd.setDbUser(vi.getDbUser());
    bbDsd.setDbPass(vi.getDbPass());
    bbDsd.setDbPort(vi.getDbPort());

    // The statistics database user name is the statistics name derived from the bbuid.
    statDsd.setDbUser(statsName);
    statDsd.setDbPass(vi.getStatDbPass());
    statDsd.setDbPort(vi.getStatDbPort());

    String driver = template.getDriver();
    if (driver != null)
    {
      bbDsd.setDriver(driver);
    }

    String statsDriver = statsTemplate.getDriver();
    if (statsDriver != null)
    {
      statDsd.setDriver(statsDriver);
    }

    Properties mainProps = null;
    Properties statsProps = null;

    if (template.getDriverProps() != null)
    {
      // Driver properties are cloned so that per-installation changes do not change the shared
      // template.
      mainProps = (Properties) template.getDriverProps().clone();
      
      // check if min/max pool size values have been set in vi before
      // falling back to the values of the template
      int minpoolsize = vi.getMinConnPoolSize();
      int maxpoolsize = vi.getMaxConnPoolSize();

      Integer minpoolsizeInt = null;
      Integer maxpoolsizeInt = null;
      
      // pool sizes set on the vi take precedence
      if (minpoolsize >= 0 && maxpoolsize >= 0)
      {
        // minMaxProps is filled but not used after this point.
        Properties minMaxProps = new Properties();
        minpoolsizeInt = vi.getMinConnPoolSize();
        maxpoolsizeInt = vi.getMaxConnPoolSize();
        minMaxProps.setProperty("MIN_POOL", minpoolsizeInt.toString());
        minMaxProps.setProperty("MAX_POOL", maxpoolsizeInt.toString());
        // min_pool and max_pool values are also set as driver props
        mainProps.setProperty("min-pool-size", minpoolsizeInt.toString());
        mainProps.setProperty("max-pool-size", maxpoolsizeInt.toString());        
        bbDsd.setDriverProps(mainProps);
      
      } 
      else 
      {      
        // take the pool sizes from the template's driver props and store them on the vi
        String minpoolsizeFromProps = mainProps.getProperty("min-pool-size", "1");
        String maxpoolsizeFromProps = mainProps.getProperty("max-pool-size", "10");
        
        // A non-numeric min-pool-size or max-pool-size value in the template throws NumberFormatException
        // here.
        minpoolsizeInt = Integer.valueOf(minpoolsizeFromProps);
        maxpoolsizeInt = Integer.valueOf(maxpoolsizeFromProps);       
        
        vi.setMinConnPoolSize(minpoolsizeInt);
        vi.setMaxConnPoolSize(maxpoolsizeInt);
        
        bbDsd.setDriverProps(mainProps);
      }
    }

    if (statsTemplate.getDriverProps() != null)
    {
      statsProps = (Properties) statsTemplate.getDriverProps().clone();
      statDsd.setDriverProps(statsProps);
    }

    bbDsd.setPoolClassName(template.getPoolClassName());
    statDsd.setPoolClassName(statsTemplate.getPoolClassName());

    if (template.getPoolProps() != null)
    {
      // mainProps is reused for the pool properties; the driver properties were already set on the
      // descriptor.
      mainProps = (Properties) template.getPoolProps().clone();

      bbDsd.setPoolProps(mainProps);
    }

    if (statsTemplate.getPoolProps() != null)
    {
      statsProps = (Properties) statsTemplate.getPoolProps().clone();

      statDsd.setPoolProps(statsProps);
    }

    // need to set both 'name' and 'instance' properly to account for different db types
    bbDsd.setDbHost(vi.getDbHost());
    statDsd.setDbHost(vi.getStatDbHost());

    // On Oracle the instance is used as the database name; other types use the bbuid and its
    // statistics name, with the instance set separately.
    if (vi.getDbType().equalsIgnoreCase(ORACLE))
    {
      bbDsd.setDbName(vi.getDbInstance());
      statDsd.setDbName(vi.getStatisticDbInstance());
    }
    else 
    {
      bbDsd.setDbName(vi.getBbUid());
      bbDsd.setDbInstance(vi.getDbInstance());

      statDsd.setDbName(statsName);
      // The statistics descriptor takes the main database instance, not the statistics instance.
      statDsd.setDbInstance(vi.getDbInstance());
    }

    // Both descriptors must be registered so that BbDatabase.getInstance can return a connection
    // manager for the installation.
    BbDatabase.registerContext(bbDsd);
    BbDatabase.registerContext(statDsd);

  }

  /**
   * Sets the database host, port and instance of the given VirtualInstallation, and the host
   * and port of its statistics database, from the bbconfig properties.
   * 
   * @param vi
   * @param props
   */
  public static void initializeVIFromProperties(VirtualInstallation vi, Properties props)
  {
    vi.setDbHost(props.getProperty("bbconfig.database.server.fullhostname"));
    // A missing or non-numeric port property throws NumberFormatException.
    vi.setDbPort(Integer.parseInt(props.getProperty("bbconfig.database.server.portnumber")));
    vi.setDbInstance(props.getProperty("bbconfig.database.server.instancename"));

    vi.setStatDbHost(props.getProperty("bbconfig.database.stats.server.name"));
    // The statistics port comes from the main server port property, so both databases get the same
    // port.
    vi.setStatDbPort(Integer.parseInt(props.getProperty("bbconfig.database.server.portnumber")));
  }

  /**
   * Validates the host name portion of the given host and throws an InitializationException
   * if it is not valid.
   * 
   * Requirements for host name:
   * 1)contains only the characters (A-Z, a-z, 0-9, hyphen(-), underscore(_)
   * 2)must start and end with a letter or digit.
   * 3)maximum length of 63 characters.
   */
  public static void validateHostName(String toolname, 
      String viHost) throws InitializationException
  {
    // first make sure that we didn't get fully qualified host name
    // and only got hostname portion. 
    int index = viHost.indexOf('.');
    // Only the part before the first dot is checked; for "web-1.example.org" that is "web-1". A
    // name starting with a dot is checked whole.
    if (index > 0)
      viHost = viHost.substring(0, index);

    // error message for an invalid host name.
    String errorMsg = toolname + " (HostName=" + viHost + "): " +
            "A valid host name can " +
            "only contain the characters (A-Z, a-z, 0-9, _, -) " +
            "and must start and end with " +
            " a letter or digit and have a maximum length of 63 characters.";
    
    // This is tested after the domain part is removed, so only the first label is limited to 63
    // characters.
    if (viHost.length() > 63)
      throw new InitializationException(errorMsg);

    // Now make sure that the host name only has letters, digits, '-', '_' chars.
    for (int i = 0; i < viHost.length(); i++)
    {
      char ch = viHost.charAt(i);
      // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
      if (!Character.isLetterOrDigit(ch) && ch != '-' && ch != '_')
        throw new InitializationException(errorMsg);
    }

    // finally, check first and last char of host name.
    if (!Character.isLetterOrDigit(viHost.charAt(0)) ||
        !Character.isLetterOrDigit(viHost.charAt(viHost.length() - 1)))
      throw new InitializationException(errorMsg);
  }
}
