package blackboard.persist.impl.config;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Manages all information from the <code>PersistenceManagerConfig.xml</code>
 * configuration file regarding bindings of the API classes to
 * their implementation instances.
 * <p>
 * For details on the format of the config file, see
 * <code>PersistenceManagerConfig.xml</code>.
 */
public final class PersistenceManagerConfig
{
  /**
   * A Hashtable so that concurrent loads and lookups are each synchronized one call at a time; a
   * check followed by a put elsewhere is still not atomic.
   */
  private static Map<String, DataObjectBindings> _dataObjects = new Hashtable<String, DataObjectBindings>();

  private static boolean initialized = false;

  private PersistenceManagerConfig()
  {
  }

  /**
   * Marks this class as initialized if it is not yet.
   */
  public static synchronized void init()
  {
    // Only sets a flag; no bindings are loaded here.
    if (!initialized) {
      initialized = true;
    }
  }

  /**
   * Adds bindings from a specified file.
   * <p>
   * This method is used by components to add their own bindings.
   *
   * @param filePath - the absolute path of the file containing bindings
   * @throws blackboard.base.InitializationException
   */
  public static void addBindingsFromFile(String filePath) throws InitializationException
  {
    LogServiceFactory.getInstance().logInfo("PersistenceManagerConfig: Loading bindings from file: " + filePath);
    ConfigFileParser.addBindingsFromFile(filePath, _dataObjects);
  }

  public static void addBindingsFromInputStream(InputStream in) throws InitializationException
  {
    LogServiceFactory.getInstance().logWarning("PersistenceManagerConfig: Loading bindings from input stream: " + in);
    ConfigFileParser.addBindingsFromInputStream(in, _dataObjects);
  }

  /**
   * Retrieves the implementation instance for the specified meta data.
   *
   * @param kind - the name of the API class
   * @param version - the version that the caller wants
   * @throws blackboard.persist.PersistenceException - if the requested data object is not found
   * or if the actual implementation instance cannot be created
   */
  public static Object getBoundImplementation(String kind, AppVersion version)
    throws PersistenceException
  {
    DataObjectBindings d = lookupBinding(kind);

    Binding b = d.getMatchingBinding(version);

    if (b == null)
      throw new PersistenceException("No bindings found for given criteria");

    // Each call creates a new implementation instance; the result is not cached.
    return b.getImplInstance();
  }

  /**
   * Returns a <code>Set</code> containing all of the object names
   * defined in the binding file(s).
   */
  public static Set<String> getBindings()
  {
    // This is the live key view, so bindings added later show up in it.
    return _dataObjects.keySet();
  }

  // ==== private utility methods ================================================

  // retrieves the appropriate DataObjectBindings instance for the given kind
  private static DataObjectBindings lookupBinding(String kind) throws PersistenceException
  {
    DataObjectBindings d = _dataObjects.get(kind);
    if (d == null) {
      throw new PersistenceException("Can't find mapping for object: " + kind);
    }
    return d;
  }
}
