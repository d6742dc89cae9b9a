package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * A container that can be used for Xml persistence.
 * 
 */
public class XmlContainer implements Container
{
  /**
   * Some configurable default app version for this container
   */
  private final AppVersion _defaultAppVersion;

  /**
   * Static fields initialise in textual order. The app versions must stay above the containers
   * below, or those containers would be built with a null version.
   */
  public static final AppVersion BB5X_APPVERSION = new AppVersion("blackboard", "bb", "5.x");
  public static final AppVersion BB6X_APPVERSION = new AppVersion("blackboard", "bb", "6.x");

  public static final XmlContainer BB5X_CONTAINER = new XmlContainer(BB5X_APPVERSION);
  public static final XmlContainer BB6X_CONTAINER = new XmlContainer(BB6X_APPVERSION);
  
  /**
   * Constructor.
   */
  public XmlContainer(AppVersion defaultAppVersion)
  {
    _defaultAppVersion = defaultAppVersion;
  }

  @Override
  public AppVersion getAppVersion()
  {
    return _defaultAppVersion;
  }

  /**
   * Get the default instance of this container.
   * @return the default container
   */
  public synchronized static XmlContainer getDefaultInstance()
  {
    // Always the 6.x container; the static XmlId.generateId relies on this.
    return BB6X_CONTAINER;
  }

  /**
   * Generate an XML id using the key provided.
   *
   * @param dataType the data type of the object
   * @param strKey the key value
   * @return the new generated id
   * @exception PersistenceException throw if something goes wrong generating the key
   */
  @Override
  public Id generateId(DataType dataType, String strKey) throws PersistenceException
  {
    try
    {
      return new XmlId(this, dataType, strKey);
    }
    catch (IllegalArgumentException iae)
    {
      // The third argument is empty because a string key has no secondary part, but the message
      // still expects three arguments.
      Object[] args = new String[] { dataType.toString(), strKey, "" };
      String errMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("db.container.err.generate.id",
          args);
      throw new PersistenceException(errMsg, iae);
    }
  }

  /**
   * Generate an XML id using the two keys provided, in the form
   * "_nKey1_nKey2".
   *
   * @param dataType the data type of the object
   * @param nKey1 the primary key
   * @param nKey2 the secondary key
   * @return the new generated id
   * @exception PersistenceException throw if something goes wrong generating the key
   */
  @Override
  public Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException
  {
    try
    {
      // concatenate the keys
      String strId = "_" + Integer.toString(nKey1) + "_" + Integer.toString(nKey2);

      return new XmlId(this, dataType, strId);
    }
    catch (IllegalArgumentException iae)
    {
      Object[] args = new String[] { dataType.toString(), Integer.toString(nKey1), Integer.toString(nKey2) };
      String errMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("db.container.err.generate.id",
          args);
      throw new PersistenceException(errMsg, iae);
    }
  }

  /**
   * Generate an XML id using the id num provided, with 1 as the secondary key.
   *
   * @param dataType the data type of the object
   * @param nKey1 the unique key
   * @return the new generated id
   * @exception PersistenceException throw if something goes wrong generating the key
   */
  @Override
  public Id generateId(DataType dataType, int nKey1) throws PersistenceException
  {
    // The secondary key is fixed at 1, so 42 becomes "_42_1".
    return generateId(dataType, nKey1, 1);
  }

  /**
   * Checks for validity of an id.
   *
   * @param id reference to an id to be validated
   * @return true if valid and false if invalid
   */
  @Override
  public boolean isValidId(Id id)
  {
    // The container is compared by reference. An id from a different XmlContainer with the same
    // app version is therefore not valid here.
    return id != null && id.isSet() && id.getContainer() == this && (id instanceof XmlId);
  }
}
