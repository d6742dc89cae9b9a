package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.datavalidation.DataValidationService;
import blackboard.platform.datavalidation.DataValidationServiceFactory;
import blackboard.platform.db.JdbcService;
import blackboard.platform.db.JdbcServiceFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManager;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.impl.MonitorSupport;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolService;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Manages services needed by Blackboard applications and libraries.
 * <p>
 * Only a single instance of each service should exist. To get a service,
 * an application or library should use one of the getXXXX() methods
 * and then cast the result to the interface returned by the getXXXX()
 * method. For example:
 * <p>
 * <code>
 * LogService log = (LogService)BbServiceManager.getLogService();
 * </code>
 */
public class BbServiceManager
{
  //Local Vars
  private static Map<String, ServiceImplWrapper> _services = new Hashtable<String, ServiceImplWrapper>();
  private static ConfigurationService _config;
  private static volatile boolean _initialized = false;
  private static final String CONFIG_SERVICE = "blackboard.service.impl.config";
  private static final String RELEASE_VERSION_OVERRIDE = "system.release.validation.override";
  //Local member of the LicenseManager
  private static LicenseManager _licenseManager;
  //The max number of services to iterate through
  private static final int MAX_SERVICES = 22;
  
  //Record the reason if the init fails
  private static Throwable _initFailReason = null;
  
  //The path to the embedded config file inside the jar
  private static final String EMBEDDED_CONFIG = "config/service-config-embedded.properties";

  /**
   * Check to see if a service has been initialized
   * 
   * @return true if the service is initialized
   */
  public static boolean isServiceInitialized ( String serviceName )
  {
    // This is true as soon as the wrapper is stored, even before startServices has run.
    return _services.containsKey(serviceName);
  }
  
  /**
   * Initializes using config file specified as system property "bbservices_config"
   *
   * @throws InitializationException in case of an exception initializing the services
   */
  public static void initFromSystemProps()
         throws InitializationException
  {
    // With the property unset, the path is null and init falls back to the embedded config.
    String configPath = System.getProperty("bbservices_config", null);
    init(configPath);
  }

  /**
   *  Initializes using config file specified as parameter.
   *
   * @param serviceConfigFilePath - a data file that contains the services
   *
   * @throws InitializationException in case of an exception initializing the services
   */
  public static void init(String serviceConfigFilePath)
         throws InitializationException
  {
    init(serviceConfigFilePath, true);
  }
  
  /**
   * Initialized the services from a file
   * 
   * @param serviceConfigFilePath The path to the service config file
   * @param validateReleaseLevel Whether to compare the version of the app to the version in the database
   * @throws InitializationException
   */
  public static void init(String serviceConfigFilePath, boolean validateReleaseLevel)
      throws InitializationException
  {
      synchronized(BbServiceManager.class) { if (_initialized) { return; } }
      BufferedInputStream in  = null;
      try
      {
        Properties bbProps = new Properties();
        // A null or empty path leaves bbProps empty. The overload below then looks for the
        // embedded config instead.
        if (StringUtil.notEmpty(serviceConfigFilePath))
        {
          in = new BufferedInputStream(new FileInputStream(serviceConfigFilePath));
          bbProps.load(in);
        }
        init(serviceConfigFilePath, bbProps, validateReleaseLevel);
      }
      catch (FileNotFoundException fnfe)
      {
        // Shutdown also resets _initialized, so a failed init can be retried.
        try { shutdown(); } catch (Exception e) {  }
        _initFailReason = new InitializationException("BbServiceManager init() failed: " + fnfe.getMessage(), fnfe);
        throw (InitializationException)_initFailReason;
      }
      catch (IOException ioe)
      {
        try { shutdown(); } catch (Exception e) {  }
        _initFailReason = new InitializationException("BbServiceManager init() failed: " + ioe.getMessage(), ioe);
        throw (InitializationException)_initFailReason;
      }
      finally
      {
        //We don't care if it closes.  We will try.
        if(null != in)
        {
          try { in.close(); } catch (IOException e) { }
        }
      }
  }

  /**
   * Initialize with a data file and properties set.
   *
   * @param serviceConfigFilePath - a data file that contains the services
   * @param config a set of properties.  Any properties found here will override
   * the file (e.g.: if the file lists blackboard.platform.root and the properties set lists
   * blackboard.platform.root, the properties set entry overrides any file
   * entries) config - configuration which may be used by services
   *
   * @exception InitializationException in case of an exception initializing the services
   */
  public static void init(String serviceConfigFilePath, Properties config)
         throws InitializationException
  {
    init(serviceConfigFilePath, config, true);
  }
  
  
  /**
   * Initialize with a data file and properties set.
   *
   * @param serviceConfigFilePath - a data file that contains the services
   * @param config a set of properties.  Any properties found here will override
   * the file (e.g.: if the file lists blackboard.platform.root and the properties set lists
   * blackboard.platform.root, the properties set entry overrides any file entries) config -
   * configuration which may be used by services
   * 
   * @param validateReleaseLevel whether or not to validate the release against the database
   */
  public static void init(String serviceConfigFilePath, Properties config, boolean validateReleaseLevel)
         throws InitializationException
  {
      synchronized(BbServiceManager.class) { if (_initialized) { return; } }
      BufferedInputStream in  = null;
      try
      {
        // The root dir is resolved before the file is read, so an unreadable config file fails
        // here first.
        File blackboardRootDir = getBbRootDir(serviceConfigFilePath);
        Properties bbProps = new Properties();
        //Load the props from the file
        File serviceFile = null;
        //Try to load it as a file
        if (StringUtil.notEmpty(serviceConfigFilePath))
        {
          serviceFile = new File(serviceConfigFilePath);
        }
        //If it is a file, simply read that into the props
        if (serviceFile != null && serviceFile.exists())
        {
          in = new BufferedInputStream(new FileInputStream(serviceConfigFilePath));
        }
        //It isn't a file, let's see if it's embedded in the jar
        else
        {
          InputStream embeddedStream = BbServiceManager.class.getClassLoader().getResourceAsStream(EMBEDDED_CONFIG);
          if(null != embeddedStream)
          {
            //We really need a BufferedInputStream...because why not?
            in = new BufferedInputStream(embeddedStream);
          }
        }
        //Load an input stream if we have one
        if (in != null)
        {
          bbProps.load(in);
        }
        //Add in the props we passed in
        bbProps.putAll(config);
        //Initialize everything using the appropriate props file
        init(blackboardRootDir, bbProps, validateReleaseLevel);
      }
      catch (FileNotFoundException fnfe)
      {
        try { shutdown(); } catch (Exception e) {  }
        _initFailReason = new InitializationException("BbServiceManager init() failed: " + fnfe.getMessage(), fnfe);
        throw (InitializationException)_initFailReason;
      }
      catch (IOException ioe)
      {
        try { shutdown(); } catch (Exception e) {  }
        _initFailReason = new InitializationException("BbServiceManager init() failed: " + ioe.getMessage(), ioe);
        throw (InitializationException)_initFailReason;
      }
      finally
      {
        //We don't care if it closes.  We will try.
        if(null != in)
        {
          try { in.close(); } catch (IOException e) { }
        }
      }
  }

  /**
   * Initialize using a BB root dir and a set of properties
   * which override anything in the
   * configuration. You should use the property blackboard.platform.root
   * to set the BB root to avoid version-specific versioned code in your
   * applications (i.e. !!!!don't code in things like "bb_bb60"!!!!)
   *
   * @param blackboardRootDir the root of the BB code
   * @param config a set of properties.  Any properties found here will override
   * the file
   * @throws InitializationException in case of an exception initializing the services
   */
  public static void init(File blackboardRootDir, Properties config)
         throws InitializationException
  {
    init(blackboardRootDir, config, true);
  }
  
  /**
   * Initialize using a BB root dir and a set of properties
   * which override anything in the
   * configuration. You should use the property blackboard.platform.root
   * to set the BB root to avoid version-specific versioned code in your
   * applications (i.e. !!!!don't code in things like "bb_bb60"!!!!)
   *
   * @param blackboardRootDir the root of the BB code
   * @param config a set of properties.  Any properties found here will override
   * the file
   * @param validateReleaseLevel whether or not to validate the release against the database
   * @throws InitializationException in case of an exception initializing the services
   */
  public static synchronized void init(File blackboardRootDir, Properties config, boolean validateReleaseLevel)
         throws InitializationException
  {
    // The whole setup runs while holding the class lock, so other threads wait until it is done.
    synchronized(BbServiceManager.class)
    {
      if (_initialized) { return; }
      // The flag is set before any service is built, so the nested calls to registerService and
      // lookupService see it as true and don't start a second init. Other threads that enter while
      // setup is running block on the class lock until the services are ready.
      _initialized = true;
    }
    try
    {
      String configServiceImpl = config.getProperty(CONFIG_SERVICE);
      // The configuration service is registered by hand, ahead of the level loop. Every other
      // singleton calls serviceInit with ConfigurationServiceFactory.getInstance(), so it must
      // exist first. Its implementation class comes from the blackboard.service.impl.config
      // property.
      registerService(ConfigurationService.class.getName(), configServiceImpl);
      ServiceImplWrapper impl = _services.get(ConfigurationService.class.getName());
      if (impl == null) { throw new InitializationException("Internal error creating configuration service."); }
      //Cast the new instance as a Configuration Service
      _config = (ConfigurationService)impl.getImplInstance();
      // The configuration service is the only singleton whose wrapper skips serviceInit. It is
      // initialized here instead, with the root dir and the merged properties.
      _config.configServiceInit(blackboardRootDir, config);
      //Load the license file off of the file system.
      File licenseFile = new File(_config.getBlackboardDir(),
                                  "config"  + File.separator +
                                  "license" + File.separator +
                                  "blackboard-license.xml");
      //If it exists, use it
      //If not, try to get it off the jar.
      if(licenseFile.exists())
      {
        _licenseManager = LicenseManagerFactory.newInstance(licenseFile);
      }
      //Try to get it out of the jar
      else
      {
        InputStream licenseStream = BbServiceManager.class.getClassLoader().getResourceAsStream("config/license/blackboard-license.xml");
        // With no license file on disk, the copy in the jar is used. The stream may be null if
        // that resource is also absent.
        _licenseManager = LicenseManagerFactory.newInstance(licenseStream, true);
      }
      
      // Each level from 0 is scanned for services whose initlevel matches it, so lower levels
      // register before higher ones. The loop always runs through level MAX_SERVICES (0 to 22
      // inclusive, 23 passes), and keeps going past that while the level just scanned registered
      // something. Gaps below 22 are tolerated. A service placed above the first empty level
      // beyond 22 is never registered.
      for(int initLevel = 0; (doInitLevel(initLevel,config) || initLevel <= MAX_SERVICES); initLevel++) {}
  
      LogService log = LogServiceFactory.getInstance();
      if(null != log)
      {
        log.logInfo("Finished initializing Blackboard services");
      }
  
      // Setting system.release.validation.override to a true value in the config skips the
      // database version check, even when validateReleaseLevel is true.
      if (validateReleaseLevel && ! XmlUtil.parseBoolean(config.getProperty(RELEASE_VERSION_OVERRIDE)))
      {
        validateReleaseLevelCompatibility();
      }
  
      startServices();
    } catch (Throwable t) {
      try { 
        System.out.println("Debug - Exception during Service Initialization");
        t.printStackTrace();
        shutdown();
      } catch (Exception e) {  }
      _initFailReason = new InitializationException("Error initializing Blackboard services: " + t.getMessage(), t); 
      throw (InitializationException)_initFailReason;
    }    
  }

  private static void startServices()
          throws InitializationException
  {
    // _services is a Hashtable, so singletons are started in hash order, not init-level order.
    // serviceStartup must not depend on another service having started first.
    Collection<ServiceImplWrapper> wrappers = _services.values();

    for (ServiceImplWrapper wrapper : wrappers)
    {
      String nextName = null;
      try
      {
        // The name recorded is the wrapper's class, not the service's class, so every error
        // message names ServiceImplWrapper.
        nextName = wrapper.getClass().getName();
        // Non-singletons are skipped here because getImplInstance would build and start a new
        // throwaway instance.
        if (!wrapper.isSingleton())
        {
          continue;
        }
        CorePlatformService next = wrapper.getImplInstance();
        next.serviceStartup();

      }
      catch (Exception error)
      {
        throw new InitializationException("Error starting service: " + nextName, error);
      }
    }
  }

  /**
   * Get a service by interface
   *
   * @param serviceInterface the interface class for the service
   * @return the implementation of the service
   */
  public static CorePlatformService lookupService(Class<?> serviceInterface) throws BbServiceException, InitializationException
  {
    return lookupService(serviceInterface.getName());
  }

  /**
   * Get a service by interface name
   *
   * @param serviceInterfaceName the interface name of the interface
   * @return the implementation of the service
   */
  public static CorePlatformService lookupService(String serviceInterfaceName)
          throws BbServiceException, InitializationException
  {
    // The first lookup triggers a lazy init from the bbservices_config system property. If that
    // property is unset, the embedded config is used instead.
    synchronized(BbServiceManager.class) { if ( ! _initialized ) { initFromSystemProps(); } }
    ServiceImplWrapper impl = _services.get(serviceInterfaceName);
    // Names are looked up exactly as they were registered, which is the fully qualified interface
    // name.
    if(impl == null) { throw new BbServiceException("Can't find service implementation for: " + serviceInterfaceName); }
    return impl.getImplInstance();
  }

  /**
   * Adds an interface name to implementation name mapping
   *
   * @param serviceInterfaceName the service interface
   * @param implClassName the impl class name
   */
  private static void registerService(String serviceInterfaceName, String implClassName)
          throws InitializationException
  {
    // During init the flag is already true, so this never triggers a nested init from the setup
    // path.
    if ( ! _initialized ) { initFromSystemProps(); }

    ServiceImplWrapper wrapper = new ServiceImplWrapper(implClassName);
    // Registering a second service under the same interface name replaces the first wrapper. The
    // singleton built earlier for it is then no longer reachable for startup or shutdown.
    _services.put(serviceInterfaceName, wrapper);
  }
  
  /**
   * Gets the LicenseManager
   * @return the LicenseManager
   */
  @Deprecated
  public static LicenseManager getLicenseManager()
  {
    return _licenseManager;
  }

  /**
   * Get the Blackboard configuration service
   *
   * @return the ConfigurationService
   */
  @Deprecated
  public static ConfigurationService getConfigurationService() throws RuntimeBbServiceException
  {
    return ConfigurationServiceFactory.getInstance();
  }

  
  /**
   * Get the Blackboard session manager service
   *
   * @return the BbSessionManagerService
   */
  @Deprecated
  public static BbSessionManagerService getSessionManagerService() throws RuntimeBbServiceException
  {
    return BbSessionManagerServiceFactory.getInstance();
  }

  
  /**
   * Get the LongRunningTaskThreadPoolService
   *
   * @return the LongRunningTaskThreadPoolService
   */
  @Deprecated
  public static LongRunningTaskThreadPoolService getLongRunningTaskThreadPoolService() throws RuntimeBbServiceException
  {
    return LongRunningTaskThreadPoolServiceFactory.getInstance();
  }

  /**
   * Get the JdbcService
   *
   * @return the JdbcService
   */
  @Deprecated
  public static JdbcService getJdbcService() throws RuntimeBbServiceException
  {
    return JdbcServiceFactory.getInstance();
  }

  /**
   * Get the PersistenceService
   *
   * @return the PersistenceService
   */
  @Deprecated
  public static PersistenceService getPersistenceService() throws RuntimeBbServiceException
  {
    return PersistenceServiceFactory.getInstance();
  }



  /**
   * Get the log service
   *
   * @return the LogService
   */
  @Deprecated
  public static LogService getLogService() throws RuntimeBbServiceException
  {
    return LogServiceFactory.getInstance();
  }

  /**
   * Get the locale manager
   * @return the LocalManager
   */
  @Deprecated
  public static LocaleManager getLocaleManager() throws RuntimeBbServiceException
  {
    return LocaleManagerFactory.getInstance();
  }

    /**
   * Get the bundle manager
   * 
   * @return the BundleManager
   */
  @Deprecated
  public static BundleManager getBundleManager() throws RuntimeBbServiceException
  {
    return BundleManagerFactory.getInstance();
  }

  /**
   * Return the plugin manager. The plugin manager is used to
   * install, manage and get information about installed plugins.
   *
   * @return the PlugInManager
   */
  @Deprecated
  public static PlugInManager getPluginManager() throws RuntimeBbServiceException
  {
    return PlugInManagerFactory.getInstance();
  }
  
  
  /**
   * Get the file system service
   * 
   * @return the FileSystemService
   */
  @Deprecated
  public static FileSystemService getFileSystemService() throws RuntimeBbServiceException
  {
    return FileSystemServiceFactory.getInstance();
  }


  /**
   * Get the context manager
   * @return the ContextManager
   */
  @Deprecated
  public static ContextManager getContextManager() throws RuntimeBbServiceException
  {
    return ContextManagerFactory.getInstance();
  }


  /**
   * Get the data validation service
   * @return the DataValidationService
   */
  @Deprecated
  public static DataValidationService getDataValidationService() throws RuntimeBbServiceException
  {
    return DataValidationServiceFactory.getInstance();
  }

  /**
   * Get the virtual installation manager.
   * @returns the VirtualInstallationManager
   */
  @Deprecated
  public static VirtualInstallationManager getVirtualInstallationManager()
  {
    return VirtualInstallationManagerFactory.getInstance();
  }

  /**
   * Shuts down all singleton services except the log service, then the monitor support,
   * and finally the log service.
   */
  public static void shutdown()
  {
    Collection<ServiceImplWrapper> wrappers = _services.values();
    // The log service is fetched before the loop so that it can be recognized by identity and shut
    // down last. That way the other services can still log while they stop.
    LogService log = getLogService();
    for (ServiceImplWrapper wrapper : wrappers)
    {
      String nextName = null;
      try
      {
        nextName = wrapper.getClass().getName();
        if (!wrapper.isSingleton())
        {
          continue;
        }
        CorePlatformService next = wrapper.getImplInstance();
        // if the current service is the log service, then
        // hold off on it's shutdown until all the other services
        if (next == log)
        {
          continue;
        }
        next.serviceShutdown();
      }
      catch (Exception error)
      {
        System.out.println("Error stopping service: " + nextName);
        error.printStackTrace();
      }
    }

    //Stop the monitor support if it is running.
    MonitorSupport.shutdown();

    try
    {
      log.serviceShutdown();
    }
    catch (Exception error)
    {
      System.out.println("Error stopping service: " + log.getClass().getName());
      error.printStackTrace();
    }
    // Clearing the flag and the map lets a later init call run again from scratch.
    _initialized = false;
    _services.clear();
  }

  /**
   * Lookup service class, catching possible exceptions and wrapping as runtime exceptions.
   *
   * @param serviceInterface
   * @return CorePlatformService
   */
  public static CorePlatformService safeLookupService(Class<?> serviceInterface)
          throws RuntimeBbServiceException
  {
    return safeLookupService(serviceInterface.getName());
  }

  /**
   * Lookup service, catching possible exceptions and wrapping as runtime bb service exceptions.
   *
   * @return CorePlatformService
   */
  public static CorePlatformService safeLookupService(String serviceName)
          throws RuntimeBbServiceException
  {
    try
    {
      synchronized(BbServiceManager.class) { if ( ! _initialized ) { initFromSystemProps(); } }
      ServiceImplWrapper impl = _services.get(serviceName);
      if(impl == null) { throw new RuntimeBbServiceException("Can't find service implementation for: " + serviceName); }
      return impl.getImplInstance();
    }
    catch(InitializationException ex)
    {
      throw new RuntimeBbServiceException(ex.getMessage(), ex);
    }
    catch(BbServiceException ex)
    {
      throw new RuntimeBbServiceException(ex.getMessage(), ex);
    }
  }

//Private Methods=================================================================================

  /**
   * Determines the bb root dir from a config file, falling back to the classloader of this class if
   * no config file is provided.
   *
   * @param configFile path to the service config file
   * @return the root of blackboard installation
   */
  private static File getBbRootDir(String configFile)
      throws InitializationException
  {
    File configFileObj = null;
    if (StringUtil.notEmpty(configFile))
    {
      configFileObj = new File(configFile).getAbsoluteFile();
    }
    //if we have a file and it exists then we use it as the root
    if(configFileObj != null && configFileObj.exists())
    {
      if (! configFileObj.canRead())
      {
        throw new InitializationException("Can't read config file: " + configFileObj.getAbsolutePath());
      }
      //The config directory is here
      //Get 2 levels up from here and we'll get blackboard/
      File root = configFileObj.getParentFile().getParentFile();
      // The walk starts two levels above the file, at the directory that holds config. It climbs
      // to the nearest ancestor named blackboard, ignoring case, and fails if no such ancestor
      // exists.
      while( root != null && ! root.getName().equalsIgnoreCase("blackboard"))
      {
        root = root.getParentFile();
      }
      if (root == null || ! root.exists())
      {
        throw new InitializationException("Configuration error: " + configFileObj.getAbsolutePath() + " is not under blackboard/config");
      }
      return root;
    }
    //If we don't have a file, use the classloader to find the config props file
    else
    {
      Properties props = new Properties();
      try
      {
        // With no readable config file, the root comes from bbconfig.basedir in
        // config/bb-config.properties on the classpath. A missing resource makes load throw, which
        // is wrapped here.
        props.load(BbServiceManager.class.getClassLoader().getResourceAsStream("config/bb-config.properties"));
      }
      catch (Exception e) { throw new InitializationException(e); }
      // A missing bbconfig.basedir makes the File constructor throw a NullPointerException, which
      // is not wrapped.
      return new File(props.getProperty("bbconfig.basedir"));
    }
  }


  /**
   * Initializes all services on the current init level
   *
   * @param currentInitLevel
   * @param config the configuration properties
   * @return true if a service was registered on this level
   * @throws InitializationException
   */
  private static boolean doInitLevel(int currentInitLevel, Properties config)
          throws InitializationException
  {
    Enumeration<Object> keys = config.keys();
    boolean serviceFound = false;
    while (keys.hasMoreElements())
    {
        // The cast assumes every config key is a String. A non-String key put into the passed
        // Properties would throw a ClassCastException here.
        String next = (String)keys.nextElement();
        // Each blackboard.service.name.<key> entry needs matching blackboard.service.impl.<key>
        // and blackboard.service.<key>.initlevel entries. If either is missing, the whole init
        // fails, and this happens on every level pass.
        if (next.startsWith("blackboard.service.name"))
        {
          // The key is the text after the last dot. Two name entries ending in the same suffix
          // resolve to the same key.
          String serviceKey = next.substring(next.lastIndexOf(".") + 1);
          String serviceName = config.getProperty("blackboard.service.name." + serviceKey);
          String serviceImpl = config.getProperty("blackboard.service.impl."  + serviceKey);
          String initLevel = config.getProperty("blackboard.service." + serviceKey + ".initlevel");

          if (serviceName == null || serviceImpl == null || initLevel == null)
          {
            throw new InitializationException("Error in services config file with key: " + serviceKey);
          }
          initLevel = initLevel.trim();

          // The init level is compared as trimmed text, so "01" never matches level 1.
          if (initLevel.equals(String.valueOf(currentInitLevel)))
          {
            try
            {
              serviceFound = true;
              registerService(serviceName, serviceImpl);
            }
            catch (Exception e)
            {
              throw new InitializationException(" Error registering service: " + e.getMessage(), e);
            }
          }
        }
    }
    return serviceFound;
  }

  /**
   * @throws InitializationException if the app server and database versions are incompatible
   */
  private static void validateReleaseLevelCompatibility() throws InitializationException
  {
    // Compare the version of the app server against the database version.

    LogService log = null;
    try { log = LogServiceFactory.getInstance(); } catch (Exception e) {}
    //Try to load the version
    String versionFromDb = "";
    ContextManager ctxMgr = null;
    // If the context manager can't be looked up, the check is skipped entirely instead of failing
    // the init.
    try { ctxMgr = (ContextManager)lookupService(ContextManager.class); }
    catch(Exception e)
    {//If the service failed to init then this is probably running in the client bundle .jar case
     // in this case we don't do an DB checks. We just assume the bundle(UI jar) matches the DB
      return;
    }
    try
    {
      VirtualInstallationManager viMgr = (VirtualInstallationManager)lookupService(VirtualInstallationManager.class);
      // The first virtual installation is used as the context for reading release_number. An empty
      // list throws here, which is caught below and treated as a skipped check.
      VirtualInstallation vi = (VirtualInstallation)viMgr.getAllVirtualInstallations().get(0);
      if(null != ctxMgr) { ctxMgr.setContext(vi); }

      SystemRegistryEntryDbLoader sysRegistryLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      versionFromDb = sysRegistryLoader.loadByKey("release_number").getValue();
      if(null != ctxMgr) { ctxMgr.releaseContext(); }
    }
    catch(Exception e)
    {
      if (log != null)
        log.logWarning("Release check failed to get release info from database", e);
      return;
    }
    
    // now get the version info from the appserver
    String versionFromFile = _config.getBbProperty("bbconfig.version.number");

    // log the DB and AppServer versions
    String debugMessage = "Version Info - Db version = " + versionFromDb + " - File Version = " + versionFromFile;
    if (log != null)
      log.logInfo(debugMessage);
    else
      System.out.println(debugMessage);
    
    // now find comparable data/library versions
    String libraryVersionFromFile = null;
    String libraryVersionFromDb = null;
    
    // The last dotted component is dropped before comparing. For example, 9.1.40071 and 9.1.40082
    // both reduce to 9.1 and match, while 9.0.x against 9.1.x fails. A version with no dot, or a
    // leading dot, gives null and skips the check.
    int lastDot = versionFromFile.lastIndexOf('.');
    if (lastDot > 0)
    {
      libraryVersionFromFile = versionFromFile.substring(0, lastDot);
    }
    
    lastDot = versionFromDb.lastIndexOf('.');
    if (lastDot > 0)
    {
      libraryVersionFromDb = versionFromDb.substring(0, lastDot);
    }
    
    // compare the two library versions
    if (libraryVersionFromFile != null &&
        libraryVersionFromDb != null)
    {
      // verify compatibility of the versions without their last component
      if (!libraryVersionFromFile.equals(libraryVersionFromDb))
      {
        String errorMessage = "Blackboard versions incompatible - AppServer version = " + libraryVersionFromFile +
                     " - Db version = " + libraryVersionFromDb;
        throw new InitializationException(errorMessage);
      }
    }
  }

  /**
   * Wraps a service implementation class
   */
  private static class ServiceImplWrapper
  {
    /*
     * This is instantiated during init to hold the service class
     * if the impl jar file supports the SingletonService interface.
     * Otherwise, it is null, which indicates that we need to use
     * _implClass to serve up a new instance every request.
     */
      private CorePlatformService _singletonInstance;

      /*
       * This is instantiated during init to hold the service class
       * impl name.  If the impl jar file supports the SingletonService
       * interface, then we just use the singleton instance to serve up all
       * the requests.  Otherwise, we use this class object to create a new
       * implementation instance for each request.
       */
      private Class<?> _implClass;

      /**
       * Generate a new implproxy wrapping an implementation class.
       *
       * @param implClassName - consider implementation class name.
       *
       */
      public ServiceImplWrapper (String implClassName)
        throws InitializationException
      {
        //Wrapper for doInit() which throws multiple exceptions
        try {
          // Any failure to load or build the class, including a bad or null name, is wrapped
          // together with the class name.
          doInit(Class.forName(implClassName));
        } catch ( Exception e ) {
          throw new InitializationException("Error in bb services config: " + e.getMessage() + ":" + implClassName, e);
        }
      }

      private void doInit(Class<?> implClass)
        throws InitializationException, InstantiationException,
          BbServiceException, IllegalAccessException
      {
        _implClass = implClass;

        //Let's see if our implClass implements CorePlatformService
        // which is the first sign of possible sainity..
        if(!CorePlatformService.class.isAssignableFrom(_implClass))
        {
          throw new InitializationException("Error in bb services config. Class is not service: " + _implClass.getName());
        }

        /*
         * If _implClass also implements SingletonService interface then
         * create and cache only one ImplClas instance which we will
         * use for all requests.
         */
        if ( SingletonService.class.isAssignableFrom(_implClass) )
        {
          // Singletons are created and serviceInit'd at registration time, so their serviceInit
          // runs in init-level order. serviceStartup is called later, in startServices.
          _singletonInstance = (CorePlatformService) _implClass.newInstance();

          //Except for the Configuration Service, init everything. we need the config serv first!
          if ( ! ConfigurationService.class.isAssignableFrom(_implClass) )
          {
            _singletonInstance.serviceInit(ConfigurationServiceFactory.getInstance());
          }
        }
      }

      /**
       * Returns true if the service implementation class implements the
       * SingletonService interface, indicating that the same instance
       * of the service can be used.
       *
       * @return boolean
       */
      public boolean isSingleton()
      {
        // A singleton is recognized only by the presence of a cached instance, which doInit sets
        // only when the class implements SingletonService.
        return _singletonInstance != null ;
      }

      /**
       * Gets an instance of the implementation class
       *
       * @return the class instance.
       *
       * @throws BbServiceException Service excpetion wrapping instantiation exception.
       */
      public CorePlatformService getImplInstance() throws BbServiceException
      {
        // Non-singleton services get a new instance on every lookup. Each new instance has
        // serviceInit and serviceStartup run right away. These instances are never passed to
        // serviceShutdown by the manager.
        if(_singletonInstance != null) { return _singletonInstance; }
        try
        {
          //not singleton
          CorePlatformService tempInstance =(CorePlatformService)_implClass.newInstance();
          tempInstance.serviceInit(ConfigurationServiceFactory.getInstance());
          tempInstance.serviceStartup();
          return tempInstance;
        }
        catch(Exception e) { throw new BbServiceException("Error geting service instance: " + e.getMessage(), e); }
      }
  }
}
