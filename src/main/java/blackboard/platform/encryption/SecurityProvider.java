package blackboard.platform.encryption;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Provider;
import java.util.Properties;

/**
 * All JCE / JSSE security providers penetrate the system's security with the same
 * permission granted to the system itself. Therefore, it is best practice, and
 * generally the developer's responsibility, to choose carefully the provider
 * implementation to use to invoke cryptographic services.
 * The static method <code>getSecurityProvider()</code> permits for a site to
 * choose the JCE provider implementation. If a different JCE provider
 * implementation is desired to be used, it can be specified within the <code>
 * bb-config.properties</code> file node titled
 * <font color="#0000CC"><code>bbconfig.security.provider</code></font>,
 * and its value is to be the fully qualified name of the provider. Otherwise, the
 * default implementation is used.
 * It is important to know that some algorithms will not decrypt what was encrypted
 * by another security provider.
 */

public class SecurityProvider
{
  /**
   * This constant holds the default security provider to be used when
   * the configuration file does not specify one.
   */
  public static final String DEFAULT_SECURITY_PROVIDER = "org.bouncycastle.jce.provider.BouncyCastleProvider";

  // Instantiate an ApplicationContext-scoped singleton. However, there is no
  // guarantee for only one instantiation by the class loader as there is no special
  // treatment within this class to ensure that it is the case.
  /**
   * Stores a <code>Provider</code> instance of a JCE implementation.
   */
  private static Provider _provider = null;
  /**
   * Stores an instance of the log service, which is used if available for
   * reporting errors in extracting the security provider.
   */
  private static LogService _log = null;

  /**
   * Returns the implementation Provider of the Java Cryptographic Extension (JCE)
   * to use. First, the config file is searched for the value of the property
   * <font color="#0000CC"><code>bbconfig.security.provider</code></font>, the config
   * file being set through the system property <font color="#0000CC"><code>bbservices_config</code></font>,
   * or its equivalent <font color="#0000CC"><code>ecomm_config_file</code></font>.
   * If not found, then the application uses <font color="#0000CC"><code>DEFAULT_SECURITY_PROVIDER</code></font>.
   * For example, the line <font color="#006600"><code>bbconfig.security.provider=
   * org.bouncycastle.jce.provider.BouncyCastleProvider</code></font> (default) in
   * the property file sets the JCE provider to <font color="#0000CC"><code>
   * org.bouncycastle.jce.provider.BouncyCastleProvider</code></font>. The class
   * must be on the classpath.
   * @return <code>Provider</code> instance for the implicit cryptographic implementation,
   *         or <code>null</code> if it could not be created.
   */
  public synchronized static Provider getSecurityProvider()
  {
    // Retrieve the application-scoped provider, if one has already been created.
    if (null != _provider)
    {
      // Only a successful creation is cached. After a failure _provider stays null and the next
      // call reads the configuration again.
      return _provider;
    }

    // bbservices_config takes precedence; ecomm_config_file is used only when the first is unset.
    String configPath = System.getProperty("bbservices_config", null);
    if (null == configPath)
    {
      configPath = System.getProperty("ecomm_config_file", null);
    }

    try
    {
      // Take the security provider class name from the configuration properties
      // file, falling back to the default choice when no configuration path is
      // set or the property is absent.
      String providerClassName = DEFAULT_SECURITY_PROVIDER;

      // With neither property set, the default class is used without touching the filesystem.
      if (null != configPath)
      {
        // Throws IOException when the file is unreadable or not under a "blackboard" directory.
        // That is caught below, and the method then returns null instead of falling back to the
        // default class.
        File bbDir = getBbRootDir(configPath);
        Properties bbProps = new Properties();
        // The properties file is found relative to the root, not the given path. Example:
        // /opt/blackboard/config/x.properties gives the root /opt/blackboard and reads
        // /opt/blackboard/config/bb-config.properties.
        File configFile = new File(bbDir, "config" + File.separator + "bb-config.properties");
        FileInputStream fis = new FileInputStream(configFile);
        bbProps.load(fis);
        fis.close();
        providerClassName = bbProps.getProperty("bbconfig.security.provider", DEFAULT_SECURITY_PROVIDER);
      }

      // Get the class, call the respective default constructor and keep a
      // handle on it as a simple <code>Provider</code>.
      _provider = (Provider) Class.forName(providerClassName).newInstance();
    }
    catch (FileNotFoundException fnfe)
    {
      // Only these checked exceptions are logged and turned into a null result. A
      // ClassCastException from a class that is not a Provider, or any other runtime exception,
      // propagates to the caller.
      logWarning("Unable to find configuration file " + configPath, fnfe);
    }
    catch (IOException ioe)
    {
      logWarning("Unable to read configuration file " + configPath, ioe);
    }
    catch (InstantiationException ie)
    {
      logWarning("Unable to instantiate security provider.", ie);
    }
    catch (IllegalAccessException accessEx)
    {
      logWarning("Definition of specified class/constructor not available.", accessEx);
    }
    catch (ClassNotFoundException classNotFoundEx)
    {
      logWarning("Unable to locate the specified security provider implementation class.", classNotFoundEx);
    }

    // Return either the application-scoped provider that was just created or else
    // null to be interpreted as an invocation failure by the caller.
    return _provider;
  }

  /**
   * Emits a warning message and its underlying throwable to logging facility. The
   * logging facility to use is likely to be available with the LogService returned
   * by the LogServiceFactory.getInstance() except within a non-identified BbService
   * context. Under the latter case, they are redirected to the console (standard error).
   */
  private static void logWarning(String text, Throwable t)
  {
    // The log service is fetched lazily and cached. If the factory throws, each later warning
    // tries again and meanwhile writes to standard error.
    if (null == _log)
    {
      try
      {
        _log = LogServiceFactory.getInstance();
      }
      // Unable to load LoggingService.
      catch (RuntimeBbServiceException rbse)
      {
      }
    }

    if (null != _log)
    {
      _log.logWarning(text, t);
    }
    else
    {
      System.err.println(text);
      t.printStackTrace(System.err);
    }
  }

  /**
   * Returns the Blackboard root dir from a config file
   * @param configFile path of the configuration file.
   * @return the nearest ancestor directory named "blackboard".
   * @throws java.io.IOException if the config file cannot be read or is not
   *         under a blackboard directory.
   * @throws java.io.FileNotFoundException
   */
  private static File getBbRootDir(String configFile)
  throws IOException, FileNotFoundException
  {
    // Figure out the bb installation directory from the config file
    File f = new File(configFile).getAbsoluteFile();
    if (!f.canRead())
    {
      throw new IOException("Cannot read config file: " + f.getAbsolutePath());
    }
    // The search starts two levels above the file, so the file is expected in <root>/config/.
    // Example: /opt/Blackboard/config/x.properties gives /opt/Blackboard, which matches because
    // the comparison ignores case.
    File root = f.getParentFile().getParentFile();
    while (null != root && !root.getName().equalsIgnoreCase("blackboard"))
    {
      root = root.getParentFile();
    }
    // root is null when no ancestor has that name, and the method then throws.
    if (null != root && root.exists())
    {
      return root;
    }
    else
    {
      throw new IOException("Configuration error: " + f.getAbsolutePath() + " is not under blackboard directory");
    }
  }

}
