package blackboard.platform.config;

import blackboard.base.InitializationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the core engine for the ConfigurationService.
 *
 */
public class DefaultConfigurationServiceImpl implements ConfigurationService
{

  private static final String DEFAULT_CHARSET = "UTF-8";
  private Properties _config;
  private File _tempDir;
  // Canonical root directory of the Blackboard installation
  private File _blackboardRootDir;
  private File _sharedContentDir;
  private final Map<String, Properties> _hCustomProperties = new HashMap<String, Properties>();
  private String _safeCharset = null;

  private Calendar _bbconfigModifiedDate;

  public DefaultConfigurationServiceImpl()
  {
  }

  /**
   * returns the properties that the config service loaded
   * 
   * @return the properties that the config service loaded
   */
  public Properties getBbProperties()
  {
    return _config;
  }

  public String getBbProperty(String propName)
  {
    return _config.getProperty(propName);
  }


  public String getBbProperty(String propName, String defaultIfNotFound)
  {
    return _config.getProperty(propName, defaultIfNotFound);
  }


  public String getDefaultEncoding()
  {
    // Computed lazily on first call and cached afterwards. Because the fallback value is the same
    // charset, a failed check still leaves UTF-8 in place.
    if (StringUtil.isEmpty(_safeCharset))
    {
      // Use the default charset
      //Validate the charset
      _safeCharset = DEFAULT_CHARSET;
      try
      {
        "test".getBytes(_safeCharset); // check for support
      }
      catch (UnsupportedEncodingException e)
      {
        LogServiceFactory.getInstance().logError(
            "Specified character encoding, " + _safeCharset + ", is not a supported encoding.", e);
        _safeCharset = DEFAULT_CHARSET;
      }
    }
    return _safeCharset;
  }

  @Deprecated
  public File getBbServicesDir()
  {
    // throw error here - it should no longer be used.
    throw new InternalError("This method is not supported in Bb Learn");
  }


  public File getBlackboardDir()
  {
    return _blackboardRootDir;
  }

  public File getSharedContentDir()
  {
    return _sharedContentDir;
  }

  public File getLocaleDir()
  {
    return new File(this._sharedContentDir, "locale");
  }


  public File resolveFile(String relativePath) throws InitializationException
  {
    return resolveFile(relativePath, false);
  }

  public File resolveFile(String relativePath, boolean bMustExist) throws InitializationException
  {
    try
    {
      return FileUtil.resolveFile(getBlackboardDir(), relativePath, bMustExist);
    }
    catch (FileNotFoundException e)
    {
      throw new InitializationException(e);
    }
  }

  public File resolveSharedFile(String relativePath, boolean bMustExist) throws InitializationException
  {
    try
    {
      return FileUtil.resolveFile(getSharedContentDir(), relativePath, bMustExist);
    }
    catch (FileNotFoundException e)
    {
      throw new InitializationException(e);
    }
  }


  public File getTempDir() throws IOException
  {
    // The directory is created on the first call and cached after that; a later external deletion
    // is not detected.
    if (_tempDir == null)
    {
      File f = new File(getBlackboardDir(), "_temp");
      if (!f.exists())
      {
        if (!f.mkdirs())
        {
          throw new IOException("Unable to create directory " + f);
        }
      }
      _tempDir = f;
    }
    return _tempDir;
  }


  public File createTempFile() throws IOException
  {
    File f = File.createTempFile("bbb", ".tmp", getTempDir());
    // The file is removed at JVM exit at the latest; callers should still delete it themselves
    // once done.
    f.deleteOnExit();
    return f;
  }


  public File getConfiguredFile(String propertyName, boolean mustExist) throws InitializationException
  {
    String relativePath = _config.getProperty(propertyName);
    if (relativePath == null) { throw new InitializationException("Can't find property in config file: " + propertyName); }
    return getConfigFile(relativePath, mustExist);
  }


  private File getConfigFile(String relativePath, boolean mustExist) throws InitializationException
  {
    // Surrounding whitespace in the property value is dropped, and the path is always joined to
    // the root, even when it is absolute.
    relativePath = relativePath.trim();

    File f = null;
    // relative to the Blackboard root dir
    f = new File(_blackboardRootDir, relativePath);
    if (mustExist)
    {
      // A mustExist check fails both for a missing file and for one this process cannot read.
      if (!f.canRead() || !f.exists())
      {
        throw new InitializationException(" Can't read file: " + f.getAbsolutePath());
      }
    }
    return f;
  }


  /**
   * Take a string and break it up around our seperator and make a List<String>.
   * Trim each value on the way.
   * 
   * @param rawValue the string to split
   * @param seperator the separator characters
   * @return the trimmed tokens
   */
  private List<String> splitString(String rawValue, String seperator)
  {
    // Take a string and make a List<String> and trim it!
    List<String> l = new LinkedList<String>();
    // StringTokenizer skips empty tokens, so "a,,b" yields two entries; a value made only of
    // commas yields an empty array.
    StringTokenizer tokens = new StringTokenizer(rawValue, seperator);
    while (tokens.hasMoreTokens())
    {
      l.add(tokens.nextToken().trim());
    }
    return l;
  }


  public File[] getConfiguredFiles(String propertyName, boolean mustExist) throws InitializationException
  {
    // Create the property lookup of the comma sepereated list into a File array
    String rawFileList = _config.getProperty(propertyName);
    if (rawFileList == null) { throw new InitializationException("Can't find property in config file: " + propertyName); }
    List<String> list = splitString(rawFileList, ",");
    File[] files = new File[list.size()];
    for (int i = 0; i < list.size(); i++)
    {
      files[i] = getConfigFile(list.get(i), mustExist);
    }
    return files;
  }


  public void serviceInit(ConfigurationService config)
  {
    // Not called for this class - @see configServiceInit for similar cross platform
    // initialization
    return;
  }


  public void configServiceInit(File blackboardRootDir, Properties servicesProps) throws InitializationException
  {
    try
    {
      // Made absolute, then canonical, so that every file resolved below the root (the temp dir,
      // config files, the default content dir) shares one normalized base.
      _blackboardRootDir = blackboardRootDir.getAbsoluteFile().getCanonicalFile();
    }
    catch (IOException e)
    {
      throw new InitializationException("Bad format for blackboard dir: " + blackboardRootDir.getAbsolutePath());
    }

    // Keep the given properties; bb-config properties are added to them
    _config = servicesProps;

    // Get bb-config.properties last modified date.
    InputStream propertiesStream;
    // Stays 0 if the classpath resource reports no date, so the recorded modified date is then the
    // epoch.
    long lastModified = 0;
    // A bb-config.properties file under the root's config directory takes precedence; the
    // classpath copy is used only when that file does not exist.
    File bbconfig = new File(_blackboardRootDir, ("config" + File.separatorChar + "bb-config.properties"));
    if (bbconfig.exists())
    {
      lastModified = bbconfig.lastModified();
      try
      {
        propertiesStream = new FileInputStream(bbconfig);
      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException(e.toString(), e);
      }
    }
    else
    {
      try
      {// "bb-config.properties" file is not found in the system. Loading bb-config.properties from classpath
        Class<DefaultConfigurationServiceImpl> baseClass = DefaultConfigurationServiceImpl.class;
        propertiesStream = baseClass.getResourceAsStream("/config/bb-config.properties");
        // A missing classpath resource is fatal; the service cannot start without bb-config
        // properties.
        if (null == propertiesStream)
        {
          throw new InitializationException("Could not load from bb-config.properties classpath");
        }
        try
        {
          // A failure to read the resource's date is only logged, since the properties stream is
          // already open and usable.
          URL resourceUrl = baseClass.getResource("/config/bb-config.properties");
          URLConnection hpCon = resourceUrl.openConnection();
          lastModified = hpCon.getLastModified();
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError("The last modified date of bb-config.properties cannot be retrived from CLASSPATH.", e);
        }
      }
      catch (Exception exc)
      {
        throw new InitializationException("Could not load from bb-config.properties classpath", exc);
      }
    }
    Date date = new Date(lastModified);
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    // First load the bb-config properties
    FileUtil.addPropertiesFromStream(_config, propertiesStream);

    // Look to see if we have an outbound proxy server setup in the bbconfig. If we do, set the appropriate system
    // properties for http calls to use the standard java based proxy call.
    String proxyServer = _config.getProperty("bbconfig.webserver.outboundproxy.url");
    // Given "host:8080", the split at the last colon gives proxyHost "host" and proxyPort "8080".
    // With no colon, the whole value becomes the host and the port is "-1".
    if (StringUtil.notEmpty(proxyServer) && proxyServer.length() > 0)
    {
      String port = new Integer(-1).toString();
      String server = proxyServer;
      int index = proxyServer.lastIndexOf(":");
      if (index != -1)
      {
        port = proxyServer.substring(index + 1);
        server = proxyServer.substring(0, index);
      }
      // These are JVM-wide system properties, so they affect outbound HTTP for the whole process,
      // not just this service.
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", server);
      System.getProperties().put("proxyPort", port);
    }

    // Use the configured shared content dir if {@code bbconfig.base.shared.dir} is set
    String sharedContent = _config.getProperty( "bbconfig.base.shared.dir" ); 

    // A configured value is used exactly as given and is not resolved against the root directory;
    // only an absent property falls back to root/content.
    if ( null != sharedContent )
    {
      _sharedContentDir = new File( sharedContent );
    }
    else
    {
      // no shared dir, use default location
      _sharedContentDir = new File(_blackboardRootDir, "content");
    }
    // Assigned last, so it is set only when the whole initialization has succeeded; serviceStartup
    // reads it and would fail if init had not run.
    _bbconfigModifiedDate = cal;
    
  }


  public Class<?> getServiceInterface()
  {
    return ConfigurationService.class;
  }


  public void serviceShutdown()
  {
    // no-op
  }


  public void serviceStartup()
  {
    // Write out our properties out to the database if required
    String storeConfig = _config.getProperty("blackboard.service.impl.config.storeConfigToDb");
    // Runs only when the property is set to "true", in any letter case; anything else, including a
    // missing value, skips the database write.
    if ((storeConfig == null) || !storeConfig.toLowerCase().equals("true"))
    {
      return;
    }

    SystemConfigRegistryDbLoader configLoader = null;
    ByteArrayOutputStream outStream = null;
    SystemConfigRegistry sysConfig = null;

    ContextManager ctxMgr = null;
    LogService logService = null;

    String hostName = "";
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      VirtualInstallationManager viMgr = VirtualInstallationManagerFactory.getInstance();

      // Get the log service now so we don't have to worry during the shutdown to fetch it
      logService = LogServiceFactory.getInstance();

      // We need the host -virtual- ID, instead of the raw host name
      if (viMgr.getAllVirtualInstallations().size() == 0)
        return;
      VirtualHost vi = viMgr.getVirtualHost(_config.getProperty("bbconfig.appserver.fullhostname"));
      if (null != ctxMgr)
      {
        ctxMgr.setContext(vi);
      }

      // Get our current, bbconfig to write out
      configLoader = SystemConfigRegistryDbLoader.Default.getInstance();

      // Add in some last written properties.
      _config.setProperty("bbconfig.restart.date", Long.toString(System.currentTimeMillis()));
      // Throws if configServiceInit has not run; that exception is caught by the general handler
      // below, which logs it and returns.
      _config.setProperty("bbconfig.modified.date", Long.toString(_bbconfigModifiedDate.getTimeInMillis()));

      outStream = new ByteArrayOutputStream();
      _config.store(outStream, "");

      // set the host name here, as we have it just about to be set
      // useful for the catch block too
      hostName = InetAddress.getLocalHost().getHostName();
      // A KeyNotFoundException or IOException falls through with sysConfig still null, and a new
      // registry row is created for the host. If the local host name cannot be read, hostName
      // stays "".
      sysConfig = configLoader.loadByHostName(hostName);
    }
    catch (KeyNotFoundException knf)
    {
      // the object doesn't exist, it will be create later
    }
    catch (IOException ioe)
    {
      // Host information couldn't be retrieved;
    }
    catch (Exception e)
    {
      if (logService != null)
      {
        logService.logError("Error storing app server configuration information", e);
      }
      return;
    }

    try
    {
      if (sysConfig == null)
      {
        sysConfig = new SystemConfigRegistry();
        sysConfig.setHostName(hostName);
      }
      sysConfig.setBbConfigProps(outStream.toString());
      sysConfig.persist();
    }
    catch (Exception e)
    {
      if (logService != null)
      {
        logService.logError("Error storing configuration information", e);
      }
    }
    finally
    {
      // A context set above is always released here, even if persisting fails.
      if (ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
    return;
  }


  public void addCustomProperties(String configName, File customConfigFile, boolean mustExist)
      throws InitializationException
  {
    // When either argument is null and mustExist is false, the call is silently ignored and no
    // entry is stored.
    if (configName == null || customConfigFile == null)
    {
      // custom config was missing two essiential elements
      if (mustExist)
      {
        throw new InitializationException("Load of custom property file failed.");
      }
    }
    else
    {
      Properties p = new Properties();
      FileUtil.addPropertiesFromFile(p, customConfigFile, mustExist);
      // A second call with the same name replaces the earlier properties rather than merging with
      // them.
      _hCustomProperties.put(configName, p);
    }
  }


  public Properties getCustomProperties(String configName, boolean mustExist) throws InitializationException
  {
    Properties p = _hCustomProperties.get(configName);
    if (mustExist && p == null) { throw new InitializationException("Load of custom property file failed. ( "
        + configName + " }"); }
    if (p == null)
    {
      // When the name is unknown, a fresh empty Properties object is returned and not cached, so
      // changes made to it are not kept.
      p = new Properties();
    }
    return p;
  }

}
