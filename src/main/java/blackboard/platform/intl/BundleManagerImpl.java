package blackboard.platform.intl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.resource.BbPropertyResourceBundle;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.MissingResourceException;

/**
 * Basic methods for managing and accessing internationalized bundles.
 * <p>
 * Bundles are loaded from property files below the configured locale directory
 * (for example &lt;localeDir&gt;/en_US/messages/&lt;bundleName&gt;.properties), with cs_ prefixed
 * files applied as overrides. Plug-in and proxy tool bundles are supported as well.
 * If a bundle cannot be loaded for the requested locale, a fallback bundle of the
 * default locale (or en_US) is used.
 * </p>
 * <p>
 * Loaded bundles are kept in a {@link BundleCache} if caching is enabled.
 * </p>
 */
public class BundleManagerImpl implements BundleManager
{
  /**
   * The handle to the instance of the locale manager.
   */
  private LocaleManager _localeMgr = null;

  /**
   * The default Bb Locale
   */
  private final BbLocale _defBbLocale = new BbLocale();

  /**
   * The directory that holds all the locale specific resources.
   */
  private File _localeDir = null;

  /**
   * Set to false if you don't want to use the cache.
   */
  private boolean _bEnableCaching = true;

  /**
   * The container object onto which all the in-memory cache manipulations occur.
   */
  private BundleCache _bundleCache = null;

  private static final String ENABLE_CACHING = "blackboard.service.bundlemanager.param.enable-caching";
  /**
   * If set to true, lang caching is enabled.
   */
  private static final boolean DEFAULT_ENABLE_CACHING = true;

  /**
   * Starting location for all resources relative to WEB-INF/classes.
   */
  private static final String RESOURCE_PREFIX_BASE = "/content/locale/";

  /**
   * {@inheritDoc}
   */
  public void serviceInit(ConfigurationService config)
  {
    String strValue = config.
      getBbProperty(ENABLE_CACHING, String.valueOf(DEFAULT_ENABLE_CACHING));
    // Boolean.valueOf is case-insensitive and yields false for any other text, so a misspelled
    // setting turns caching off rather than failing.
    _bEnableCaching = Boolean.valueOf(strValue.trim());

    // get cache handle
    _bundleCache = BundleCache.getInstance();

    // Every file-based bundle path is resolved against this directory, so bundles should not be
    // requested before serviceInit has run.
    _localeDir = config.getLocaleDir();
  }

  public void serviceStartup()
  {
    // Currently there is no action on service/factory start-up
  }

  public void serviceShutdown()
  {
    // Currently do no action is performed on service/factory shutdown
  }

  public Class<?> getServiceInterface()
  {
    return BundleManager.class;
  }

  /**
   * @see blackboard.platform.intl.BundleManager#getBundle(java.lang.String)
   */
  public BbResourceBundle getBundle(String strBundleName)
    throws MissingResourceException
  {
    return getBundle(strBundleName, (String) null);
  }

  /**
   *
   * @param pluginId Id of the plug-in.
   * @return The bundle of said plug-in
   */
  public BbResourceBundle getPluginBundle(Id pluginId)
    throws MissingResourceException
  {
    BbLocale locale = getLocale((String) null);
    return getBundle(null, locale, pluginId, null);
  }
  
  /**
  * 
  * @param proxyToolId Id of the proxy tool.
  * @return The bundle of said proxy tool, or null if it has none
  */
 public BbResourceBundle getProxyToolBundle(Id proxyToolId)
   throws MissingResourceException
 {
   BbLocale locale = getLocale((String) null);
   return getBundle(null, locale, null, proxyToolId);
 }
  
  /**
   * @see blackboard.platform.intl.BundleManager#getBundle(java.lang.String, java.lang.String)
   */
  public BbResourceBundle getBundle(String strBundleName,
                                    String strLocale)
    throws MissingResourceException
  {
    BbLocale locale = getLocale(strLocale);
    return getBundle(strBundleName, locale, null, null);
  }

  /**
   * Resolves the bundle in order: name lookup for plug-in or proxy tool, cache, then disk, then
   * the fallback locale. At most one of idBundle and idPt is used, and the plug-in id takes
   * precedence. Throws MissingResourceException only when neither the requested nor any fallback
   * bundle can be loaded.
   */
  private BbResourceBundle getBundle(String strBundleName,
                                    BbLocale locale,
                                    Id idBundle,
                                    Id idPt)
  throws MissingResourceException
  {
    boolean bCacheBundle = true;
    BbResourceBundle bundle = null;
    ProxyTool pt = null;
    if(idBundle != null)
    {
    // Look up the bundle name in the case of a plug-in bundle
      PlugInManager pm = null;
      try {
        pm = getPlugInManager();
      } catch (BbServiceException e1) {
        // locale may still be null at this point, because the default-locale substitution happens
        // further down, so building this exception can itself throw a NullPointerException.
        throw new MissingResourceException(e1.getMessage(), locale.getName(), strBundleName);
      }
      strBundleName = pm.getBundleName(idBundle);
    }
    // Look up the bundle name in the case of a proxy tool
    else if(idPt != null)
    {
      try {
        pt = ProxyToolDAO.get().loadById(idPt);
      } catch (KeyNotFoundException knfe) {
        throw new MissingResourceException(knfe.getMessage(), locale.getName(), strBundleName);
      }
      if(pt.get_bundle() == null){
        // A proxy tool without a bundle yields null instead of an exception, and nothing is cached
        // for it.
        return null;
      }
      // Proxy tool bundles are keyed by the tool's guid, so that is the name used for caching and
      // for the fallback lookup.
      strBundleName = pt.get_our_guid();
    }
    // A null locale means the locale manager was unavailable. The default locale is used, but the
    // result is kept out of the cache so a later call with a real locale does not receive it.
    if(locale == null)
    {
      locale = _defBbLocale;
      bCacheBundle = false;
    }

    if(_bEnableCaching && bCacheBundle == true)
    {
      try
      {
        bundle = _bundleCache.getBundleByLocale(locale, strBundleName);
      }
      catch(Throwable t)
      {
        // A cache failure goes straight to the fallback bundle without trying the disk, and that
        // fallback result is returned without being cached.
        bundle = getFallbackBundle(strBundleName);
        LogServiceFactory.getInstance().logWarning("Using fallback bundle.", t);
        // If we can't find a fallback bundle, throw the exception.
        if (bundle == null)
        {
          throw new MissingResourceException("Unable to load bundle."
            + locale.getLocale() + ":" + strBundleName, locale.getName(), strBundleName);
        }
      }
    }

    if (bundle == null)
    {     
      try
      {
        if(idBundle != null)
        {
          // load plug-in bundles from disk
          bundle = getPluginBundleFromFile(idBundle, locale);
          // A plug-in bundle whose file does not exist has no name set by getPluginBundleFromFile,
          // so the looked-up name is assigned here to give it a cache key.
          if(bundle.getBundleName() == null) // non-fs based bundle
          {
            bundle.setBundleName(strBundleName);
          }
        }
        else if(pt != null)
        {
           // load proxy tool bundle
           bundle = getProxyToolBundle(pt, locale);
           if(bundle == null)
           {
             // This is thrown inside the try block, so the catch below turns it into a fallback
             // attempt rather than letting it reach the caller.
             throw new MissingResourceException("Unable to load proxy tool bundle."
              + locale.getLocale() + ":" + strBundleName, locale.getName(), strBundleName);
           }

        }
        else
        {
          // Load bundles from disk
          bundle = getBundleFromFile(strBundleName, locale);
        }
      }
      catch(Exception e)
      {
        // The fallback is always loaded as a standard file bundle by name. For plug-in and proxy
        // tool bundles this means the name or guid is looked up in the locale directory.
        bundle = getFallbackBundle(strBundleName);
        LogServiceFactory.getInstance().logWarning("Using fallback bundle.", e);
        // If we can't find a fallback bundle, throw the exception.
        if (bundle == null)
        {
          throw new MissingResourceException("Unable to load bundle."
            + locale.getLocale() + ":" + strBundleName, locale.getName(), strBundleName);
        }
      }

      // now, cached the bundle just loaded.
      if (_bEnableCaching && bCacheBundle && _bundleCache != null)
      {
        // The fallback bundle is cached too, under the requested name, so it keeps being served
        // until the entry is cleared through unCache.
        _bundleCache.putBundleInCache(bundle);
      }
    }
    return bundle;
  }

  /**
   * Tries the default locale first, then en_US. Returns null only when both loads fail, so callers
   * can report a missing bundle.
   */
  private BbResourceBundle getFallbackBundle(String strBundleName)
    throws MissingResourceException
  {
    try
    {
      return getBundleFromFile(strBundleName, LocaleManagerFactory.getInstance().getDefaultLocale());
    }
    catch (Exception exc)
    {
      try
      {
        return getBundleFromFile(strBundleName, LocaleManagerFactory.getInstance().getLocale("en_US"));
      }
      catch (Exception exc1)
      {
        return null;
      }
    }
  }

  /**
   * Returns the locale for the given name, or the current locale if no name is given.
   * Returns null if the locale manager is not available.
   * @param strLocale
   */
  private BbLocale getLocale(String strLocale)
  {
    // The manager is looked up lazily and only once its service is initialized. Until then every
    // call returns null, which makes getBundle use the default locale without caching.
    if (_localeMgr == null && BbServiceManager.isServiceInitialized(LocaleManager.class.getName()))
    {
      try
      {
        _localeMgr = LocaleManagerFactory.getInstance();
      }
      catch(Exception e)
      {
        // do nothing, just set locale manager to null. The default locale is the one needed,
        // which does not require the manager to be here.
      }
    }
    // An empty string is treated the same as null, selecting the current locale.
    if (strLocale == null || strLocale.length() == 0)
    {
      return (_localeMgr != null) ? _localeMgr.getLocale() : null;
    }
    return (_localeMgr != null) ? _localeMgr.getLocale(strLocale) : null;
  }

  /**
   * Loads a Java resource bundle from the Java properties file of the given locale,
   * applying the cs_ overrides.
   *
   * @param bundleName The bundle to load.
   * @param locale The locale.
   * @return The bundle loaded.
   * @exception IOException if corrupted bundle or if the bundle cannot be loaded into memory.
   */
  private BbResourceBundle getBundleFromFile(String bundleName, BbLocale locale)
    throws IOException
  {
    BbResourceBundle bundle = null;
    BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();
    File fBundleFile = null;

    // Loading continues when the file does not exist. loadBundleFromFile then tries the classpath,
    // and if that finds nothing either, the result is an empty bundle rather than an error.
    fBundleFile = getBundleFile(bundleName, locale);

    // 1. load directly the desired bundle file: <bundleName>.properties
    loadBundleFromFile(resBundle, fBundleFile, locale);
    // 2. load cs_ overrides
    File fBundleFileCS = getCSBundleFile(bundleName, locale);
    // The cs_ file is loaded after the base file so its entries are added on top of the base ones,
    // e.g. cs_messages.properties after messages.properties.
    loadBundleFromFile(resBundle, fBundleFileCS, locale);

    bundle = new BbResourceBundle(resBundle, locale);
    bundle.setBundleName(bundleName);

    return bundle;
  }

  /**
   * Loads the resource bundle of a proxy tool.
   *
   * @param pt - ProxyTool.
   * @param locale The locale.
   * @return The bundle loaded, or null if none could be loaded.
   */
  private BbResourceBundle getProxyToolBundle(ProxyTool pt, BbLocale locale)
  {
    BbResourceBundle bundle = null;
    try
    {
      BbPropertyResourceBundle resBundle =
        ProxyToolUtil.getInstance().getProxyToolBundle(pt, locale);
      if(resBundle == null)
      {
        return null;
      }        
      bundle = new BbResourceBundle(resBundle, locale);
      bundle.setBundleName(pt.get_our_guid());
      return bundle;
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to load bundle from Proxy Tool " + pt.getId(), e);
      return null;
    }
  }
  
  /**
   * Loads a plug-in bundle from disk.
   *
   * @param idBundle The plug-in whose bundle to load.
   * @param locale The locale.
   * @return The bundle loaded.
   * @exception IOException if corrupted bundle or if the bundle cannot be loaded into memory.
   * @exception FileSystemException - The plug-in manager is not available
   */
  private BbResourceBundle getPluginBundleFromFile(Id idBundle, BbLocale locale)
    throws IOException, FileSystemException
  {
    BbResourceBundle bundle = null;
    try
    {
      PlugInManager pm = getPlugInManager();

      BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();
      File fBundleFile = null;

      // Only the plug-in's own file is read here; there is no cs_ override step for plug-in
      // bundles.
      fBundleFile = pm.getBundleFile(idBundle, locale);

      // 1. load directly the desired bundle file: <bundleName>.properties
      loadBundleFromFile(resBundle, fBundleFile, locale);

      bundle = new BbResourceBundle(resBundle, locale);
      // the property needs to be set only if it exists on the file system
      if(fBundleFile != null && fBundleFile.exists()) {
        bundle.setBundleName(pm.getBundleName(idBundle));
      }
    }
    catch(BbServiceException bse)
    {
      throw new FileSystemException(bse.getMessage());
    }

    return bundle;
  }

  /**
   * Get the override File for this bundle.  Checks for bundle
   * override with naming cs_xxx.
   *
   * @param bundleName The bundle to load.
   * @param locale The locale.
   * @return The bundle property file.
   */
  private File getCSBundleFile(String bundleName, BbLocale locale)
  {
    return getBundleFile("cs_" + bundleName, locale);
  }

  /**
   * Gets the file reference to the bundle, based on bundle name information.
   *
   * @param bundleName The bundle to load.
   * @param locale The locale.
   * @return The bundle property file.
   */
  public File getBundleFile(String bundleName, BbLocale locale)
  {
    File fBundleFile = null;

    String fileName = bundleName + ".properties";

    // Locale independent bundles reside directly in the locale directory
    if (LanguagePackUtil.LOCALE_INDEPENDENT_BUNDLES.contains(bundleName))
    {
      fBundleFile = new File(_localeDir, fileName);
    } else if (LanguagePackUtil.COLLAB_BUNDLES.contains(bundleName))
    {
      fBundleFile = new File(getCollabBundleDir(locale), fileName);
    } else
    {
      fBundleFile = new File(getBundleDir(locale), fileName);
    }

    return fBundleFile;
  }

  /**
   * Loads a file from within Bb CP - usually from with-in war file
   *
   * @param fileName String Name of requested resource
   * @param locale BbLocale Requested locale
   * @return InputStream File contents as input stream, or null if not found
   */
  private InputStream loadBundleInputStreamFromCP(String fileName, BbLocale locale)
  {
    // Resources are resolved relative to this class's loader under
    // /content/locale/<locale>/messages/. Only the file name is kept, so a collab path maps to the
    // same classpath folder.
    Class baseClass = BundleManagerImpl.class;

    // Ensure the complete path to resource
    String _fullPathBundle = RESOURCE_PREFIX_BASE +
      locale.getLocale() + "/messages/" + fileName;
    URL resourceUrl;

    resourceUrl = baseClass.getResource(_fullPathBundle);
    // Checking getResource first turns a missing resource into a plain null return.
    if (null == resourceUrl) {
       // It is very possible we will not find any given bundle
       return null;
    }

    InputStream inStream = baseClass.getResourceAsStream(_fullPathBundle);
    return inStream;
  }

  /**
   * Loads resource bundle from file.
   * @param resBundle
   * @param fBundleFile
   * @throws IOException
   */
  private void loadBundleFromFile(final BbPropertyResourceBundle resBundle,
                                      final File fBundleFile, final BbLocale locale)
    throws IOException
  {
    try
    {
      // Runs privileged so the file reads succeed for callers that lack file permissions, for
      // example plug-in code.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

        public Object run() throws IOException {
          InputStream iStream = null;

          try {
            if (fBundleFile != null)
            {
              // An unreadable or missing disk file falls back to the classpath copy of the same
              // name. A null stream is silently skipped.
              if (fBundleFile.canRead()) {
                iStream = new FileInputStream(fBundleFile);
              } else {
                // If cant read the bundle from disk, try and load from
                // within Bb CP
                iStream = loadBundleInputStreamFromCP(fBundleFile.getName(), locale);
              }
            }
            if (iStream != null)
            {
              resBundle.addBundle(iStream);
            }
          }
          finally
          {
            if(iStream != null) {
              iStream.close();
            }
          }

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // run() declares only IOException, so the wrapped cause is always an IOException and this
      // cast cannot fail.
      throw (IOException) e.getException();
    }
  }

  /**
   * Gets the library folder where the standard locale files are supposed to reside.
   *
   * @param locale The locale for which to build the lang pack.
   * @return File resource; never null;
   */
  public File getBundleDir(BbLocale locale)
  {
    File fBundleDir = new File(_localeDir, locale.getLocale() +
                          File.separator + "messages");
    return fBundleDir;
  }

  /**
   * Gets the collab library folder where the collab specific locale files are supposed to reside.
   *
   * @param locale The locale for which to build the lang pack.
   * @return File resource; never null;
   */
  public File getCollabBundleDir(BbLocale locale)
  {
    File fBundleDir = new File(_localeDir, locale.getLocale() + File.separator + "collab" + File.separator + "messages");
    return fBundleDir;
  }

  /**
   * Clears cluster-wide caching for pair <locale, strBundleName>
   * @param strBundleName The bundle in question
   * @param strLocale The locale of interest
   */
  public void unCache(String strBundleName, String strLocale)
    throws MissingResourceException
  {
    // The notification goes through the administrative database so every cluster node's
    // BundleCacheListener clears the entry. The key format is "<locale>:<bundle>".
    try
    {
      // notify of clearing of the cache; listener in the BundleCache class
      Bb6PersistenceService Bb6Service = (Bb6PersistenceService)PersistenceServiceFactory.getInstance();

      Bb6Service.
        getAdministrativeDbPersistenceManager().
        notifyCache(BundleCacheListener.class.getName(), strLocale + ":" + strBundleName);
    }
    catch(Throwable t)
    {
      LogServiceFactory.getInstance().
        logDebug("unCache failure: bundle{" + strBundleName + "} locale {" + strLocale + "}", t);
    }
  }
  
  private PlugInManager getPlugInManager()
  throws BbServiceException
  {
    PlugInManager pm = null;
    try {
      pm = PlugInManagerFactory.getInstance();
    } catch (Exception e1) {
      throw new BbServiceException(e1);
    }
    return pm;
  }
}
