package blackboard.platform.plugin;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManager;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.MessageArgList;
import blackboard.platform.intl.MessageArgument;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionManager;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.security.PermissionParser;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.servlet.ContainerAdapterFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlugInManager implements CorePlatformService, SingletonService
{
  // logging and utility variables
  private ContextManager _ctxMgr;

  private AccessManagerService _accMgr;

  private LogService _logSvc;

  private FileSystemService _fileSvc;

  private BbResourceBundle _bundle;

  protected Deployer _deployer;

  /**
   * URL of the building blocks catalog
   */
  public final String BUILDING_BLOCKS_CATALOG = getCatalogUrl();

  /**
   * version used when no platform version is stored in the registry
   */
  private static final Version DEFAULT_SYSTEM_VERSION = new Version(6, 0, 0, 0);

  /**
   * key used to store the platform release number
   */
  private static final String REG_VERSION_KEY = "release_number";

  /**
   * key used to store the version for the content-system
   */
  private static final String REG_CS_VERSION_KEY = "bbcms_build_version";


  /**
   * each ViCacheEntry represents a single VI in the cache map
   */
  static class ViCacheEntry
  {
    Map<String, PlugIn> _hashPlugIns = new Hashtable<String, PlugIn>();
    List<PlugIn> _alPlugIns = new ArrayList<PlugIn>();
    List<ContentHandler> _alContentHandlers = new ArrayList<ContentHandler>();
    Version _platformVersion = DEFAULT_SYSTEM_VERSION;
    Version _contentSystemVersion = null;
  }

  // map of VIs and cached information assiciated with each VI
  private final Map<String, ViCacheEntry> _viCache = new Hashtable<String, ViCacheEntry>();

  /**
   * Path of the blackboard directory
   */
  private File _pathToRoot = null;

  /**
   * Path to the shared content directory
   */
  private File _pathToSharedRoot = null;

  /**
   * Container adapter
   */
  private ContainerAdapter _adapter;

  /**
   * Flag used to disable the deployment/undeployment of Plug-ins.
   */
  private boolean _deployPlugins = true;


  public PlugInManager()
  {
  }

  /**
   * Configure the plug-in manager
   * 
   * @param config
   *          the configuration service
   */
  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    try
    {
      _logSvc = LogServiceFactory.getInstance();
      ConfigurationService cfgSvc = ConfigurationServiceFactory.getInstance();
      _ctxMgr = ContextManagerFactory.getInstance();
      _accMgr = AccessManagerServiceFactory.getInstance();
      _fileSvc = FileSystemServiceFactory.getInstance();
      _pathToRoot = cfgSvc.getBlackboardDir();
      _pathToSharedRoot = cfgSvc.getSharedContentDir();
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      _bundle = bundleMgr.getBundle("plugin");

      String adapterClassName = cfgSvc
          .getBbProperty("blackboard.service.pluginmanager.param.container-adapter");

      //attempt to access the Adapter Class.
      try
      {
        Class<?> adapterClass = Class.forName(adapterClassName);
        // The adapter class comes from configuration and needs a public no-argument constructor;
        // any failure here stops service start-up.
        _adapter = (ContainerAdapter) adapterClass.newInstance();
        ContainerAdapterFactory.setContainerAdapter(_adapter);
      }
      catch(Exception e)
      {
        _logSvc.logError("cannot access required service " + e);
        e.printStackTrace();
        throw new InitializationException(_bundle.getString("init.no.adapter"));
      }

      // initialize the deployer
      _deployer = new Deployer(this, _pathToRoot, _logSvc);

      // check for a boolean flag to turn off deployment/undeployment
      _deployPlugins = Boolean.valueOf(config.getBbProperty(
          "blackboard.service.pluginmanager.param.deploy-plugins", "true"));

      // refresh caches based on the installations in the VI
      refreshCachedInfo();
    }
    catch(Exception e)
    {
      _logSvc.logError(e.getMessage(), e);
      throw new InitializationException(e.getMessage(), e);
    }
  }

  /**
   * Get the active container adapter
   * 
   * @return the active container adapter
   */
  ContainerAdapter getContainerAdapter()
  {
    return _adapter;
  }


  /**
   * Refresh the in-memory copies of plugins, content handlers, and versions
   * 
   * @throws InitializationException
   *           if the cache could not be refreshed
   */
  public void refreshCachedInfo() throws InitializationException
  {
    try
    {
      // iterate through all installations and initialize the
      // installation-specific cache
      VirtualInstallationManager vmgr = VirtualInstallationManagerFactory.getInstance();
      List<VirtualInstallation> viList = vmgr.getAllVirtualInstallations();
      // One failing installation stops the refresh, and installations after it are not refreshed.
      for(VirtualInstallation vi : viList)
      {
        initVICache(vi);
      }
    }
    catch(Exception e)
    {
      throw new InitializationException(_bundle.getString("init.refresh.cache.error"), e);
    }
  }


  /**
   * Reloads the cached plug-in information for all installations
   * 
   * @throws PersistenceException
   *           if the cache failed to be loaded
   */
  public void reInit() throws PersistenceException
  {
    try
    {
      refreshCachedInfo();
    }
    catch(InitializationException ie)
    {
      throw new PersistenceException(_bundle.getString("init.general.error"), ie);
    }
  }

  /**
   * Get the service interface
   * 
   * @return always this class
   */
  public Class<?> getServiceInterface()
  {
    return this.getClass();
  }

  /**
   * Shutdown the service
   * 
   */
  public void serviceShutdown()
  {
  }

  /**
   * Start up the service
   * 
   */
  public void serviceStartup()
  {
  }

  /**
   * Get plug-in configuration directory
   * 
   * @return always null
   */
  @Deprecated
  public File getPlugInsConfigDirectory()
  {
    // plug-in configuration directory is no longer used
    return null;
  }

  /**
   * Create a new temp directory under the recycle bin
   * 
   * @return a temporary directory for the plug-in manager
   */
  public File getTempDirectory()
  {
    String childPath = "recyclebin" + File.separator + "jspupld"
        + String.valueOf(System.currentTimeMillis()) + File.separator;
    File tmp = new File(_pathToRoot, childPath);
    // The folder name carries the current time in milliseconds. If mkdirs fails, for example
    // because the folder already exists, that is only logged and the File is still returned.
    boolean success = tmp.mkdirs();
    if(!success)
    {
      _logSvc.logError("Unable to create temp directory (" + childPath + ")");
    }
    return tmp;
  }

  /**
   * Get whether the plug-in is localized, i.e. has a default locale.
   * 
   * @param plugInId
   *          the plug-in ID
   * @return true if the plug-in has a default locale or was not found
   */
  public boolean isPlugInLocalized(Id plugInId)
  {
    PlugIn plugIn = getPlugIn(plugInId);
    // A plug-in that cannot be found counts as localized.
    return plugIn == null || StringUtil.notEmpty(plugIn.getDefaultLocale());
  }

 /**
  * Gets the platform version of the current installation from the cache.
  * 
  * @return the version of the platform, or null if it could not be determined
  */
  public Version getPlatformVersion()
  {
    Version platformVersion = null;

    try
    {
      Context ctx = _ctxMgr.getContext();
      VirtualInstallation vi = ctx.getVirtualInstallation();
      // A context whose installation has no cache entry throws a null dereference here, which is
      // caught and reported as a null version.
      ViCacheEntry vce = _viCache.get(vi.getBbUid());
      platformVersion = vce._platformVersion;
    }
    catch(Exception e)
    {
      _logSvc.logDebug(_bundle.getString("error.no.version"));
    }

    return platformVersion;
  }


  /**
   * Get the version of the Content System
   * 
   * @return the version of the Content System installed on this
   *         context/installation
   */
  public Version getContentSystemVersion()
  {
    Version csv = null;

    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      ViCacheEntry vce = _viCache.get(vi.getBbUid());

      // no cache entry for this installation, so get null for this context
      if(vce == null)
      {
        return null;
      }

      csv = vce._contentSystemVersion;
    }
    catch(PersistenceException pe)
    {
      return null;
    }

    return csv;
  }

  /**
   * Get plugin for the given vendor Id and PlugIn id
   * 
   * @param vid
   * @param handle
   * @return the plugin with given vendor Id and PlugIn id
   */
  public PlugIn getPlugIn(String vid, String handle)
  {
    PlugIn pin = null;
    try
    {
      Context ctx = _ctxMgr.getContext();
      VirtualInstallation vi = ctx.getVirtualInstallation();
      String hashKey = PlugIn.getUniqueHandle(vid, handle);
      ViCacheEntry vce = _viCache.get(vi.getBbUid());
      // A missing cache entry for the installation throws here and is logged as "not found",
      // returning null.
      pin = vce._hashPlugIns.get(hashKey);
      if(null == pin)
      {
        _logSvc.logError(_bundle.getString("plugin.error.notfound", hashKey));
      }
    }
    catch(Exception e)
    {
      _logSvc.logError(_bundle.getString("plugin.error.notfound", vid + "-" + handle), e);
    }

    return pin;
  }

  /**
   * Get the PlugIn with the given Id.
   * 
   * @param id
   *          - the id of the plug-in to retrieve
   * 
   * @return Returns a PlugIn if found, otherwise null
   */
  public PlugIn getPlugIn(Id id)
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return getPlugIn(id, vi);
    }
    catch(Exception e)
    {
      // report failures as "not found"
      return null;
    }
  }

  
  
  /**
   * @param id id of the plugin
   * @param vi VirtualInstallation
   * @return PlugIn
   */
  protected PlugIn getPlugIn(Id id, VirtualInstallation vi)
  {
    try
    {
      ViCacheEntry vce = _viCache.get(vi.getBbUid());
      // This is a linear scan by id; a miss is logged as an error and returns null, and any
      // failure such as a missing cache entry also returns null.
      List<PlugIn> plugins = vce._alPlugIns;
      Iterator<PlugIn> it = plugins.iterator();
      PlugIn pin = null;
      while(it.hasNext())
      {
        pin = it.next();
        if(pin.getId().equals(id))
          break;
        pin = null;
      }
      if(pin == null)
      {
        _logSvc.logError(_bundle.getString("plugin.error.notfound", id.toExternalString()));
      }
      return pin;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Get all PlugIns
   * 
   * @return Returns a list of all PlugIns
   */
  public List<PlugIn> getPlugIns()
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      // This returns the cached list itself, not a copy; it is replaced as a whole on the next
      // refresh.
      return _viCache.get(vi.getBbUid())._alPlugIns;
    }
    catch(Exception e)
    {
      // report failures as null
      return null;
    }
  }


  /**
   * Get all PlugIns available in the store
   * 
   * @return always null
   */
  @Deprecated
  public List<PlugIn> getAvailablePlugIns()
  {
    return null;
  }

  /**
   * Gets the registered content handler with the given handle.
   * 
   * @param handle
   *          - Handle of the ContentHandler
   * @return Returns a matching ContentHandler if found, otherwise null
   */
  public ContentHandler getContentHandler(String handle)
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      List<ContentHandler> handlers = _viCache.get(vi.getBbUid())._alContentHandlers;
      Iterator handlerIterator = handlers.iterator();
      while(handlerIterator.hasNext())
      {
        ContentHandler ch = (ContentHandler) handlerIterator.next();
        if(ch.getHandle().equals(handle))
        {
          return ch;
        }
      }
      return null;
    }
    catch(Exception e)
    {
      // report failures as "not found"
      return null;
    }
  }

  /**
   * Gets all registered content handlers
   * 
   * @return Returns a list of all ContentHandlers
   */
  public List<ContentHandler> getContentHandlers()
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return _viCache.get(vi.getBbUid())._alContentHandlers;
    }
    catch(Exception e)
    {
      // report failures as null
      return null;
    }
  }

  /**
   * Retrieves all availible content handlers
   * 
   * @return always null
   */
  @Deprecated
  public List<ContentHandler> getAvailableContentHandlers()
  {
    return null;
  }


  /**
   * Remove the plug-in from the system and the on-disk cache
   * 
   * @param id
   *          The id of the Plugin to completely remove
   * 
   * @throws PersistenceException
   *           if the plug-in could not be removed
   */
  public void removePlugIn(Id id) throws PersistenceException
  {
    removePlugIn(id, true);
  }

  /**
   * Clear and undeploy the plug-in
   * 
   * @param id
   *          the plug-in Id
   * 
   * @throws PersistenceException
   *           if the plug-in could not be removed
   */
  public void clearForUpdate(Id id) throws PersistenceException
  {
    removePlugIn(id, false);
  }

  /**
   * Remove the plug-in from VI
   * 
   * @param id
   *          the plug-in Id
   * @param fullDelete
   *          whether the plug-in should be completed deleted (instead of just
   *          cleared for update)
   * 
   * @throws PersistenceException
   *           if the plug-in could not be removed
   */
  private void removePlugIn(Id id, boolean fullDelete) throws PersistenceException
  {
    PlugIn plugin = getPlugIn(id);
    Connection conn = null;
    ConnectionManager cmgr = null;
    try
    {
      List<ReportDefinition> defs = ReportDefinitionDbLoader.Default.getInstance().loadByPlugIn(
          plugin.getId(), null);
      List<Id> reportDefIds = new LinkedList<Id>();
      for(ReportDefinition rd : defs)
      {
        reportDefIds.add(rd.getId());
      }
      ReportDefinitionManager manager = ReportDefinitionManagerFactory.getInstance();
      manager.remove(reportDefIds);

      cmgr = ConnectionManager.getDefaultInstance();
      conn = cmgr.getConnection();
      removePlugInFromDb(id, fullDelete, conn);

      // Cache invalidation runs with this class's own privileges, so a caller with fewer
      // permissions can still trigger the loader refreshes.
      AccessController.doPrivileged(new PrivilegedAction<Boolean>()
      {
        public Boolean run()
        {
          // refresh caches
          invalidateCaches();

          return Boolean.TRUE;
        }
      });

      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      File dir = getWebAppLocation(plugin, vi);
      // The web application files are deleted only after the database change has succeeded; a
      // failure in the steps before this leaves the files in place.
      FileUtil.delete(dir);
    }
    catch(Exception e)
    {
      DbUtil.rollbackConnection(conn);
      throw new PersistenceException(_bundle.getString("plugin.remove.error"), e);
    }
    finally
    {
      if(cmgr != null)
      {
        cmgr.releaseConnection(conn);
      }
    }
  }

  /**
   * Remove this plug-in with the given id from the database
   * 
   * @param id
   *          the plug-in ID
   * @param fullDelete
   *          whether this is a full delete or just a plug-in update
   * @param conn
   * 
   * @throws PersistenceException
   *           if the plug-in could not be removed
   */
  private void removePlugInFromDb(Id id, boolean fullDelete, Connection conn)
      throws PersistenceException
  {
    try
    {
      if(fullDelete)
        PlugInDbPersister.Default.getInstance().deleteById(id, conn);
      else
        PlugInDbPersister.Default.getInstance().clearForUpdateById(id, conn);
    }
    catch(Exception e)
    {
      throw new PersistenceException(_bundle.getString("plugin.remove.error"), e);
    }
  }

  /**
   * Initialize the cache of plug-ins belonging to a particular VI
   * 
   * @param vi
   *          the VI to initialize the cache of
   * 
   * @throws Exception
   *           if the cache could not be initialized
   */
  private void initVICache(VirtualInstallation vi) throws Exception
  {
    // make sure there is an in-memory cache of plug-in and version info
    // for each install
    ViCacheEntry vce = _viCache.get(vi.getBbUid());
    // Cache entries are created once per installation uid and reused on later refreshes, so the
    // old plug-in map survives long enough to be compared against the reload.
    if(vce == null)
    {
      vce = new ViCacheEntry();
      _viCache.put(vi.getBbUid(), vce);
    }

    // get loaders for the plug-in, content handler and system registry entry
    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);
    PlugInDbLoader pidbl = (PlugInDbLoader) bbpm.getLoader("PlugInDbLoader");
    ContentHandlerDbLoader chdbl = (ContentHandlerDbLoader) bbpm
        .getLoader("ContentHandlerDbLoader");
    SystemRegistryEntryDbLoader regLoader = (SystemRegistryEntryDbLoader) bbpm
        .getLoader("SystemRegistryEntryDbLoader");

    // load the version strings
    try
    {
      // A missing or unparsable release number falls back to the default version instead of
      // failing the whole cache load.
      vce._platformVersion = Version.parse(regLoader.loadByKey(REG_VERSION_KEY).getValue());
    }
    catch(Exception e)
    {
      vce._platformVersion = DEFAULT_SYSTEM_VERSION;
    }

    try
    {
      // A missing content system version is stored as null, which callers read as "not installed".
      vce._contentSystemVersion = Version.parse(regLoader.loadByKey(REG_CS_VERSION_KEY).getValue());
    }
    catch(Exception e)
    {
      vce._contentSystemVersion = null;
    }

    // load all plug-ins from the database
    List<PlugIn> plugins = pidbl.loadAll(vi);

    // create new in memory list and hash map of plug-ins
    Map<String, PlugIn> plugInHash = new Hashtable<String, PlugIn>();
    for(PlugIn plugIn : plugins)
    {
      // set permissions
      PlugIn checkPlugIn = vce._hashPlugIns.remove(plugIn.getUniqueHandle());
      String uniqueHandle = getUniqueHandle(plugIn, vi);

      plugInHash.put(plugIn.getUniqueHandle(), plugIn);
      try
      {
        // The returned location is discarded; the call is kept inside the try so any failure it
        // raises is handled like the other per-plug-in failures.
        getWebAppLocation(plugIn, vi);

        File plugInDir = getPlugInDir(plugIn, vi);
        File workingDir = _adapter.getWorkingDir(uniqueHandle);
        // The canonical path differs from the install path when the directory is reached through a
        // symbolic link, so both are registered below.
        File canonicalDir = plugInDir.getCanonicalFile();
        Permissions perms = buildPermissions(plugIn, vi);

        // register the plugIn install directory and
        // working directory for access control
        _accMgr.registerCodeSource(plugInDir, perms);

        // if the location returned is a symbolic link, the canonical
        // path must also be registered as it will differ from requests
        // based on the plugIn install directory
        _accMgr.registerCodeSource(canonicalDir, perms);

        // register the working directory as well
        _accMgr.registerCodeSource(workingDir, perms);

        // Check to see if this plugin existed before this method was called
        // if it existed before it means, that this plugin has been updated
        PlugIn.Status oldStatus = (checkPlugIn != null) ? checkPlugIn.getStatus()
            : PlugIn.Status.INACTIVE;
        // The old status comes from the previous cache entry, or INACTIVE when the plug-in is new
        // to this cache, so a first load of an AVAILABLE or UNAVAILABLE plug-in triggers a deploy.
        checkDeployAction(plugIn, oldStatus, vi);

        // display message about setting permissions
        MessageArgument msgArg = new MessageArgument(uniqueHandle, MessageArgument.Type.STRING);
        MessageArgList msgArgList = new MessageArgList();
        msgArgList.put("plugin", msgArg);
        String message = _bundle.getString("init.set.perms.success", msgArgList);
        _logSvc.logInfo(message);
      }
      catch(IOException ioe)
      {
        MessageArgument msgArg = new MessageArgument(uniqueHandle, MessageArgument.Type.STRING);
        MessageArgList msgArgList = new MessageArgList();
        msgArgList.put("plugin", msgArg);
        String message = _bundle.getString("init.set.perms.failure", msgArgList);
        message += " " + ioe.getMessage();
        _logSvc.logError(message, ioe);
      }
    }

    // go through the old plug-in list and undeploy any plug-ins that are no
    // longer in the system.
    for(PlugIn pinToRemove : vce._hashPlugIns.values())
    {
      try
      {
        _deployer.undeploy(pinToRemove, vi);
      }
      catch(Exception e)
      {
        String msg = "Could not undeploy " + getUniqueHandle(pinToRemove, vi);
        _logSvc.logError(msg, e);
      }
    }

    // set new plug-in list
    vce._alPlugIns = plugins;

    // set new hash list
    vce._hashPlugIns = plugInHash;

    // reset content handler list
    vce._alContentHandlers = chdbl.loadAll(vi);

  }


  /**
   * Sets the availability status of a particular PlugIn and deploys or
   * undeploys it as needed.
   * 
   * @param plugIn
   *          - the Plugin to change
   * @param newStatus
   *          the new status of the plug-in
   * @param vi
   *          the virtual installation
   */
  private void setPlugInAvailable(PlugIn plugIn, PlugIn.Status newStatus, VirtualInstallation vi)
      throws PersistenceException
  {
    ConnectionManager conMgr = null;
    Connection conn = null;
    // This is the status before the change. checkDeployAction compares it with plugIn.getStatus(),
    // so the plug-in's own status field decides whether any deploy action runs.
    PlugIn.Status oldStatus = plugIn.getStatus();

    // go ahead and exit if the old status is the same as the new status
    if(oldStatus == newStatus)
    {
      return;
    }

    try
    {
      conMgr = ConnectionManager.getDefaultInstance();
      conn = conMgr.getConnection();

      // create a callable statement and set the parameters
      CallableStatement stmt = conn.prepareCall("{call set_plugin_available(?,?)}");
      stmt.setInt(1, ((PkId) plugIn.getId()).getPk1());
      stmt.setString(2, newStatus.toFieldName());

      stmt.execute();

      plugIn.setStatus(newStatus);
      checkDeployAction(plugIn, oldStatus, vi);

      // now, invalidate the caches
      invalidateCaches();
    }
    catch(Exception e)
    {
      DbUtil.rollbackConnection(conn);
      throw new PersistenceException(_bundle.getString("action.disabled.error"), e);
    }
    finally
    {
      if(conMgr != null)
      {
        conMgr.releaseConnection(conn);
      }
    }
  }


  /**
   * Marks a PlugIn as unavailable.
   * 
   * @param id
   *          - Id of the PlugIn to disable
   */
  public void disablePlugIn(Id id) throws PersistenceException
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();

      // find the plugin in the vi
      PlugIn plugIn = getPlugIn(id, vi);

      // set the status of the plugin
      setPlugInAvailable(plugIn, PlugIn.Status.UNAVAILABLE, vi);
    }
    catch(VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Enable a PlugIn's action
   * 
   * @param id
   */
  public void enablePlugIn(Id id) throws PersistenceException
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();

      // find the plugin in the vi
      PlugIn plugIn = getPlugIn(id, vi);

      // set the status of the plugin
      setPlugInAvailable(plugIn, PlugIn.Status.AVAILABLE, vi);
    }
    catch(VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Deactivates a PlugIn's by tearing down its deployment but leaving the rest
   * of its data in-tact
   * 
   * @param id
   */
  public void deactivatePlugIn(Id id) throws PersistenceException
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();

      // find the plugin
      PlugIn plugin = getPlugIn(id, vi);

      // set the new status
      setPlugInAvailable(plugin, PlugIn.Status.INACTIVE, vi);
    }
    catch(VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }


  /**
   * Sets whether a particular plugin is initially on when deployed within the
   * course.
   */
  public void setDefaultOnState(Id id, PlugIn.DefaultOn newDefaultOn) throws PersistenceException,
      ValidationException
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      PlugIn plugin = getPlugIn(id, vi);
      // This persists directly and throws on a null plug-in, since getPlugIn returns null when the
      // plug-in is not found.
      plugin.setDefaultOn(newDefaultOn);
      plugin.persist();

      invalidateCaches();
    }
    catch(VirtualSystemException vse)
    {
      throw new PersistenceException(_bundle.getString("plugin.unset.context"));
    }
  }

  /**
   * Persists a module together with its portal extra info
   */
  public void registerModule(Module module, Connection conn) throws PersistenceException
  {
    try
    {
      ModuleDbPersister.Default.getInstance().persist(module, conn);

      // Set the module id of the portalExtrainfo to match the module's id
      module.getPortalExtraInfo().setModuleId(module.getId());

      PortalExtraInfoDbPersister.Default.getInstance().persist(module.getPortalExtraInfo(), conn);
    }
    catch(Exception e)
    {
      throw new PersistenceException(e.getMessage(), e);
    }
  }


  /**
   * Invalidate cached copies of navigation items (including course menu, war
   * modules, etc.)
   */
  void invalidateCaches()
  {
    // refresh the loaders that cache navigation and plug-in data
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    try
    {
      pm.refreshLoader("NavigationItemDbLoader");
      pm.refreshLoader("CourseNavigationApplicationDbLoader");
      pm.refreshLoader("NavigationApplicationDbLoader");
      pm.refreshLoader("ModuleDbLoader");
      pm.refreshLoader("ModuleTypeDbLoader");
      pm.refreshLoader("TabDbLoader");
      pm.refreshLoader("TabLinkDbLoader");
      pm.refreshLoader("SponsorshipDbLoader");
      pm.refreshLoader("PaletteItemDbLoader");
      pm.refreshLoader("PlugInDbLoader");
    }
    catch(Exception e)
    {
      _logSvc.logWarning(_bundle.getString("install.error.update.cache"));
    }
  }

  /**
   * Get location plug-in's web application
   * 
   * @param plugIn
   *          the PlugIn to get the web application location for
   * @param vi
   *          the VirtualInstallaion of the PlugIn
   * @return the location of the plug-in's web applicatio
   */
  File getWebAppLocation(PlugIn plugIn, VirtualInstallation vi)
  {
    return new File(getPlugInDir(plugIn, vi), "webapp");
  }

  /**
   * Get the directory that contains the plug-in
   * 
   * @param plugIn
   * @param vi
   *          VirtualInstallation
   * @return the top level plug-in directory
   */
  File getPlugInDir(PlugIn plugIn, VirtualInstallation vi)
  {
    return new File(getPlugInsDirectory(vi), plugIn.getUniqueHandle());
  }

  /**
   * Get the directory that contains the plug-in
   * 
   * @param plugIn
   * @return the top level plug-in directory
   */
  public File getPlugInDir(PlugIn plugIn)
  {
    try
    {
      VirtualInstallation vi = _ctxMgr.getContext().getVirtualInstallation();
      return getPlugInDir(plugIn, vi);
    }
    catch(Exception e)
    {
      _logSvc.logError(e.getMessage(), e);
      // Failures are logged and rethrown as an unchecked exception with no message or cause.
      throw new RuntimeException();
    }
  }
  
  /**
   * Returns the location of the plug-ins directory.
   * 
   * @param vi VirtualInstallation
   * @return the location of the plug-ins directory
   */
  public File getPlugInsDirectory(VirtualInstallation vi)
  {
    try
    {
      return new File(_fileSvc.getVIDataDirectory(vi), "plugins");
    }
    catch(Exception e)
    {
      _logSvc.logError(e.getMessage(), e);
      throw new RuntimeException();
    }
  }

  /**
   * Build the default set of permission implied by being installed. Included
   * grants are: read access to the blackboard directory, read/write access to
   * the plug-in's working directory, read access to the shared content and the
   * taglibs, read/write/delete access to the plug-in directory, runtime
   * permissions for reflection and class loading, read/write access to course
   * directories of the VI, socket connection to the VI database host and read
   * access to system properties.
   * 
   * @param vi
   * @param plugIn
   * @return Permissions
   */
  private Permissions getDefaultPermissions(VirtualInstallation vi, PlugIn plugIn)
  {
    Permissions perms = new Permissions();

    // read-only access to the bb root
    try
    {
      // Canonical paths are used here so that grants match even when the root is a symbolic link;
      // a failure skips the root and working-directory grants but keeps the rest.
      perms.add(new FilePermission(_pathToRoot.getCanonicalPath(), "read"));
      // The trailing "-" makes the FilePermission cover every file below the directory,
      // recursively; the grant without it covers the directory itself.
      perms.add(new FilePermission(_pathToRoot.getCanonicalPath() + File.separator + "-", "read"));

      // read-write access to the plugin's tmp directory
      File workingDir = _adapter.getWorkingDir(getUniqueHandle(plugIn, vi));
      perms.add(new FilePermission(workingDir.getCanonicalPath() + File.separator + "-",
          "read,write"));
    }
    catch(IOException e)
    {
      _logSvc.logError("Unable to grant file system permission for " + getUniqueHandle(plugIn, vi),
          e);
    }

    // read access to shared content
    perms.add(new FilePermission(_pathToSharedRoot.getAbsolutePath(), "read"));
    perms.add(new FilePermission(_pathToSharedRoot.getAbsolutePath() + File.separator + "-", "read"));

    // read access for the taglibs
    File taglibsDir = new File(_pathToRoot, "webapps" + File.separator + "taglibs" + File.separator
        + "-");
    perms.add(new FilePermission(taglibsDir.getAbsolutePath(), "read"));

    // read access for the taglibs root
    File taglibsRoot = new File(_pathToRoot, "webapps" + File.separator + "taglibs");
    perms.add(new FilePermission(taglibsRoot.getAbsolutePath(), "read"));

    File plugInRoot = getPlugInDir(plugIn, vi);
    perms.add(new FilePermission(plugInRoot.getAbsolutePath(), "read"));
    // The plug-in may write and delete anywhere below its own directory, but may only read the
    // directory entry itself.
    perms.add(new FilePermission(plugInRoot.getAbsolutePath() + File.separator + "-",
        "read,write,delete"));

    // runtime permissions for reflection and class loading
    perms.add(new RuntimePermission("accessClassInPackage.*"));
    perms.add(new RuntimePermission("accessDeclaredMembers"));
    perms.add(new RuntimePermission("getClassLoader"));

    // read-write access to the course directories of the VI
    try
    {
      File contentRoot = new File(_fileSvc.getVIDataDirectory(vi), "courses");
      perms.add(new FilePermission(contentRoot.getAbsolutePath() + File.separator + "-",
          "read,write"));
    }
    catch(Exception e)
    {
      _logSvc.logError("init.no.vi.root", e);
    }

    // access to connect to the vi database host
    perms.add(new SocketPermission(vi.getDbHost(), "connect"));

    // read access to system properties
    perms.add(new PropertyPermission("*", "read"));

    return perms;
  }

  /**
   * Merges the permissions of one Permissions collection into another.
   * 
   * @param destPerms
   *          the destination Permissions collection
   * @param sourcePerms
   *          the source Permissions collection
   */
  private void mergePermissions(Permissions destPerms, Permissions sourcePerms)
  {
    Enumeration<Permission> permsList = sourcePerms.elements();
    while(permsList.hasMoreElements())
    {
      destPerms.add(permsList.nextElement());
    }
  }

  /**
   * Builds the permissions granted to a plug-in: the default permissions, the
   * permissions requested by the plug-in vendor, and file access to the course
   * content directories matching any requested content persist permissions.
   * 
   * @param plugIn
   * @param vi
   * @return Permissions
   */
  private Permissions buildPermissions(PlugIn plugIn, VirtualInstallation vi)
  {
    // read in the permission string from the custom properties
    Permissions perms = PermissionParser.parsePermissions(plugIn.getBbAttributes().getSafeString(
        "PermissionsString"));

    // extract special file permissions entries for file actions on the
    // content system
    PersistPermission createContent = new PersistPermission("content", "create");
    // The action strings for modify and delete start with a space; implies() on these depends on
    // how PersistPermission parses actions, so keep the literals exactly as they are when changing
    // the matching.
    PersistPermission modifyContent = new PersistPermission("content", " modify");
    PersistPermission deleteContent = new PersistPermission("content", " delete");

    // build trusted permissions
    Permissions defaultPerms = getDefaultPermissions(vi, plugIn);
    // The default set is the one returned and registered, with the vendor-requested permissions
    // added into it; the vendor permissions alone are stored on the plug-in below.
    mergePermissions(defaultPerms, perms);

    // add additional permissions for content system access
    StringBuilder fileActions = new StringBuilder();
    boolean grantContentFilePerm = false;
    // Each content persist right maps to one file action: create to read, modify to write, delete
    // to delete. For example, create and delete together give "read,delete".
    if(perms.implies(createContent))
    {
      grantContentFilePerm = true;
      fileActions.append("read");
    }

    if(perms.implies(modifyContent))
    {
      grantContentFilePerm = true;
      if(fileActions.length() > 0)
        fileActions.append(",");
      fileActions.append("write");
    }

    if(perms.implies(deleteContent))
    {
      grantContentFilePerm = true;
      if(fileActions.length() > 0)
        fileActions.append(",");
      fileActions.append("delete");
    }

    if(grantContentFilePerm)
    {
      try
      {
        // Call the two argument FilePermission constructor so the actions can
        // be specified explicitly
        FilePermission filePerm = new FilePermission(_fileSvc.getVIDataDirectory(vi).getAbsolutePath()
            + File.separator + "courses" + File.separator + "-", fileActions.toString());
        defaultPerms.add(filePerm);
      }
      catch(Exception e)
      {
        _logSvc.logError("Unable to grant file system permission for " + plugIn.getName(), e);
      }
    }

    // store the vendor-requested permissions on the plug-in
    plugIn.setPermissions(perms);

    return defaultPerms;
  }

  /**
   * Checks the status of the plugin prior to this action; it will then deploy
   * or undeploy this object to the appropriate location.
   * 
   * @param plugIn
   *          the Plugin that is currently being deployed
   * @param oldStatus
   *          the status of the plugin prior to this action
   * @param vi
   */
  protected void checkDeployAction(PlugIn plugIn, PlugIn.Status oldStatus, VirtualInstallation vi)
  {
    // skip when deployment is disabled
    if(!_deployPlugins)
      return;
    if(plugIn == null)
      throw new IllegalArgumentException(_bundle.getString("plugin.error.null.arguement"));

    // The 'actions' may be one of the following:
    // deploy : the plug-in is deployed
    // undeploy : the plug-in is undeployed
    // makeAvailable: the deployed plug-in is made available
    // makeUnavailable: the deployed plug-in is made unavailable
    PlugIn.Status newStatus = plugIn.getStatus();
    // Action codes: -2 make unavailable, -1 undeploy, 1 deploy, 2 make available, 0 do nothing.
    // For example, UNAVAILABLE to AVAILABLE gives 2, and AVAILABLE to INACTIVE gives -1.
    int action = 0;
    if(newStatus == PlugIn.Status.INACTIVE)
    {
      // undeploy if plugin was active
      if(oldStatus == PlugIn.Status.AVAILABLE || oldStatus == PlugIn.Status.UNAVAILABLE)
        action = -1;
    }
    else
    {
      if(oldStatus == PlugIn.Status.INACTIVE)
      {
        // deploy if plugIn was inactive, and new status is 
        // either available or unavailable
        if(newStatus == PlugIn.Status.AVAILABLE || newStatus == PlugIn.Status.UNAVAILABLE)
          action = 1;
      }
      else if(oldStatus == PlugIn.Status.UNAVAILABLE && newStatus == PlugIn.Status.AVAILABLE)
      {
        action = 2;
      }
      else if(oldStatus == PlugIn.Status.AVAILABLE && newStatus == PlugIn.Status.UNAVAILABLE)
      {
         action = -2;
      }
    }

    try
    {
      switch(action)
      {
        case -2:
          _deployer.makeUnavailable(plugIn, vi);
          break; 
        case -1:
          _deployer.undeploy(plugIn, vi);
          break;
        case 1:
          _deployer.deploy(plugIn, vi);
          break;
        case 2:
          _deployer.makeAvailable(plugIn, vi);
          break;

      }
    }
    catch(PlugInException pie)
    {
      _logSvc.logError("Could not deploy plugin " + plugIn.getUniqueHandle(), pie);
    }
  }

  String getUniqueHandle(PlugIn pin, VirtualInstallation vi)
  {
    // The handle is made unique per installation by adding the installation uid, so one plug-in
    // installed in two installations gets separate working directories.
    return pin.getUniqueHandle() + "-" + vi.getBbUid();
  }

  /**
   * Get the location of the buildingblocks catalog
   * 
   * @return fully qualified URL to the buildingblocks catalog
   */
  public static String getCatalogUrl()
  {
    String catalogUrl;

    // get the URL via the navigation item control
    try
    {
      NavigationItemControl nic = NavigationItemControl.createInstance("admin_plugin_download");
      catalogUrl = nic.getUrl();
    }
    catch(Exception e)
    {
      // default URL in case db access fails
      catalogUrl = "http://catalog.example";
    }

    return catalogUrl;
  }

  /**
   * Returns the name of the bundle associated with the given plug-in Id.
   * 
   * @param plugInId
   *          - the given plug-in Id
   * @return the bundle name
   */
  public String getBundleName(Id plugInId)
  {
    // The bundle name uses the external form of the id, so it stays stable for as long as the id
    // does.
    return "PLUGINS_" + plugInId.toExternalString();
  }

  /**
   * Used to get the list of locales which are supported by the given plug-in.
   * 
   * @param plugInId
   *          Id of the PlugIn for which to find the locales.
   * @return List<String> locale objects of typy String eg ["en_US", "it_IT"].
   *         An empty list will be returned if there are no
   *         international bundles or if the plug-in is not found or
   *         if the plug-in does not have internationalization enabled.
   *         
   */
  public List<String> getPlugInLocales(Id plugInId)
  {
    List<String> locales = new ArrayList<String>();
    PlugIn plugIn = getPlugIn(plugInId);
    // Plug-ins without a default locale are treated as not localized and give an empty list, even
    // when bundle files are present.
    if (plugIn == null || StringUtil.isEmpty(plugIn.getDefaultLocale()))
      return locales;
    File bundleDir = new File(getPlugInDir(plugIn), "webapp" + File.separator + "WEB-INF"
        + File.separator + "bundles");
    if(!bundleDir.exists())
    {
      return locales;
    }
    List<File> fileArray = new ArrayList<File>();
    // listFiles returns null if the path exists but cannot be listed, which would make this line
    // throw.
    fileArray.addAll(Arrays.asList(bundleDir.listFiles()));
    // Initialize patterns and matchers to check file names.
    Pattern pattern = Pattern.compile("bb-manifest-(\\w+?)\\.properties");
    for(File file : fileArray)
    {
      String fileName = file.getName();
      Matcher matcher = pattern.matcher(fileName);
      if(matcher.matches())
      {
        String localeName = matcher.group(1);
        locales.add(localeName);
      }
    }
    return locales;
  }

  /**
   * Returns the file to the manifest bundle for the given Plug-in and locale.
   * The bundle is looked up in this order: the given locale, the given locale
   * without its variant, the system default locale, the Plug-in's default
   * locale and finally en_US.
   * 
   * @param plugInId
   *          - the Id of the PlugIn for which to get the bundle
   * @param locale
   *          - the locale for the requested bundle
   * @return the file to the appropriate manifest bundle. Otherwise, null if no
   *         bundle was found.
   */
  public File getBundleFile(Id plugInId, BbLocale locale)
  {
    PlugIn plugIn = getPlugIn(plugInId);
    if(plugIn == null)
    {
      return null;
    }

    File bundleDir = new File(getPlugInDir(plugIn), "webapp" + File.separator + "WEB-INF"
        + File.separator + "bundles");

    // Giving priority to the locale the user has requested
    File f = new File(bundleDir, "bb-manifest-" + locale.getLocale() + ".properties");
    if(f.exists())
      return f;

    // if that is unavailable, instead of giving the plug-in's default locale,
    // check to see if we can fall back to the user's input locale.
    // Take for instance: user prefers "zh_ZH_PINYIN" locale and has passed us
    // this.
    // we should see if we can fall back to "zh_ZH" manifest before we give
    // plug-in's default locale
    Locale localeObj = locale.getLocaleObject();
    if(null != localeObj && StringUtil.notEmpty(localeObj.getVariant()))
    {
      // A locale with a variant first falls back to language plus country. For example,
      // zh_ZH_PINYIN tries zh_ZH before the system default locale.
      Locale fallbackLocale = new Locale(localeObj.getLanguage(), localeObj.getCountry());
      String fallbackLocaleString = fallbackLocale.toString();
      f = new File(bundleDir, "bb-manifest-" + fallbackLocaleString + ".properties");
      if(f.exists())
      {
        if(_logSvc.isDebugEnabled())
        {
          _logSvc.logDebug("Found fallback locale [" + fallbackLocaleString
              + "] from provided variant [" + locale.getLocale() + "] for Plugin ["
              + plugInId.toExternalString() + "] at: " + f);
        }
        return f;
      }
    }

    // If that is unavailable, give the system's default locale a shot.
    LocaleManager locMgr = LocaleManagerFactory.getInstance();
    BbLocale defaultLocale = locMgr.getDefaultLocale();
    f = new File(bundleDir, "bb-manifest-" + defaultLocale.getLocale() + ".properties");
    if(f.exists())
      return f;

    // If that is unavailable, fall back to the Plug-in's default locale...
    String plugInLocaleStr = plugIn.getDefaultLocale();
    f = new File(bundleDir, "bb-manifest-" + plugInLocaleStr + ".properties");
    if(f.exists())
      return f;

    // If that is unavailable, try en_US as the last resort.
    BbLocale systemDefLocale = locMgr.getLocale("en_US");
    f = new File(bundleDir, "bb-manifest-" + systemDefLocale.getLocale() + ".properties");
    if(f.exists())
      return f;

    return null;
  }
}
