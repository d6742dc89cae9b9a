package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Containers represent a storage context for Persistence objects.
 * This implementation represents a Bb database.
 * 
 */

public final class DatabaseContainer implements Container
{
  private DatabaseContainer(BbDatabase bbDatabase)
  {
    _bbDatabase = bbDatabase;
    // Checked after the field is set; the object is never returned if this throws.
    if (_bbDatabase == null)
    {
      throw new NullPointerException("Database can't be null");
    }
  }

  public AppVersion getAppVersion()
  {
    return _bbDatabase.getAppVersion();
  }

  public BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }


  /**
   * Get the default instance associated with the current context.
   *
   * @return a database associated with the context
   */
  public static synchronized DatabaseContainer getDefaultInstance()
  {
    try
    {
      ContextManager cm = ContextManagerFactory.getInstance();
      // Containers are keyed by the virtual installation's BbUid; any failure is rethrown
      // unchecked with its message.
      return getNamedInstance(cm.getContext().getVirtualInstallation().getBbUid());
    }
    catch (Exception e)
    {
      throw new RuntimeException(
          "Failed to retrieve default database container instance. "
          + e.getLocalizedMessage());
    }
  }

  /**
   * Returns an instance of the database container for the provided virtual 
   * installation into which to persist (and from which to load) objects (through the PkId)
   *
   * @param name
   *     the context virtual installation key
   * @return the database container to use when persisting objects
   */
  public static synchronized DatabaseContainer getNamedInstance(String name)
  {
    // Synchronized, so each name gets exactly one container, which is cached for the life of the
    // class.
    DatabaseContainer dc = _dcMap.get(name);
    if (dc == null)
    {
      dc = new DatabaseContainer(BbDatabase.getInstance(name));
      _dcMap.put(name, dc);
    }
    return dc;
  }

  /** Creates an Id for the given DataType and String value */
  public Id generateId(DataType dataType, String strKey)
    throws PersistenceException
  {
    try
    {
      // The external form of UNSET_ID maps back to the shared UNSET_ID, not to a new PkId; a null
      // key throws NullPointerException.
      if (strKey.equals(Id.UNSET_ID.toExternalString()))
        return Id.UNSET_ID;

      return new PkId(this, dataType, strKey);
    }
    catch (IllegalArgumentException iae)
    {
      Object[] args = { dataType.toString(), strKey };
      throw new PersistenceException(buildMessage("db.container.err.generate.id", args), iae);
    }
  }

  /**
   * @see blackboard.persist.Container#generateId(DataType, int, int)
   */
  public Id generateId(DataType dataType, int nKey1, int nKey2)
    throws PersistenceException
  {
    try
    {
      return new PkId(this, dataType, nKey1, nKey2);
    }
    catch (IllegalArgumentException iae)
    {
      Object[] args = { dataType.toString(), nKey1, nKey2 };
      throw new PersistenceException(buildMessage("db.container.err.generate.id", args), iae);
    }
  }

  /**
   * @see blackboard.persist.Container#generateId(DataType, int)
   */
  public Id generateId(DataType dataType, int nKey1)
    throws PersistenceException
  {
    // The second key part defaults to 1.
    return generateId(dataType, nKey1, 1);
  }

  public boolean isValidId(Id id)
  {
    // Valid only for a set PkId made by this very container instance.
    return id != null && id.isSet() && ((id).getContainer() == this) && (id instanceof PkId);
  }

  public boolean equals(Object obj)
  {
    // Containers are equal when they wrap the same database instance
    boolean result = false;
    if(obj instanceof DatabaseContainer) {
      // Compares database instances by identity, so equal-looking databases from separate
      // instances do not match.
      result = _bbDatabase == (((DatabaseContainer)obj)._bbDatabase);
    }
    return result;
  }

  /**
   * @return the hash code based upon the wrapped database's hash code
   */
  public int hashCode()
  {
    return _bbDatabase.hashCode();
  }

  /**
   * Build a message from values in the platform bundle.
   *
   * @param bundleKey key for message in bundle
   * @param args      associated parameters for the bundle message 
   * @return value for the key in the bundle
   */
  private String buildMessage(String bundleKey, Object[] args)
  {
    String msg = BundleManagerFactory.getInstance()
        .getBundle("platform").getString(bundleKey, args);
    return msg;
  }

  private BbDatabase _bbDatabase = null;
  
  /** Our local map of containers by name */
  private static Map<String, DatabaseContainer> _dcMap = new HashMap<String, DatabaseContainer>();
}
