package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * A generic factory to get Persisters from a persistence manager.
 * 
 */
public final class XmlPersisterFactory<T extends Persister>
{
  // The type
  private String _type;

  /**
   * Gets a new instance of a new persister factory
   * @param <T> the persister type returned
   * @param cls The class of the object
   * @return the new factory instance
   */
  public static final <T extends Persister> XmlPersisterFactory<T> newInstance(Class<T> cls)
  {
    // The lookup key is the fully qualified class name of the persister type.
    return new XmlPersisterFactory<>(cls);
  }

  /**
   * This method allows a user to get a factory using a key value.  It can
   * be used to get a persister for this class, or a single persister for a collection of objects.
   * @param <T> the persister type returned
   * @param cls the class of the object passed in
   * @param key the key used to find the persister
   * @return the new factory instance
   */
  public static final <T extends Persister> XmlPersisterFactory<T> newInstance(Class<T> cls, String key)
  {
    // Here the lookup key is the given string, so one registered persister can serve several
    // object types.
    return new XmlPersisterFactory<>(key);
  }

  /**
   * Constructor for the persister class.
   * @param cls the persister class
   */
  private XmlPersisterFactory(Class<T> cls)
  {
    this(cls.getName());
  }

  /**
   * Constructor for the class key.
   * @param type the key
   */
  private XmlPersisterFactory(String type)
  {
    _type = type;
  }

  /**
   * Get the instance used by this factory.
   * @return the persister
   * @throws PersistenceException if an error occurs
   */
  @SuppressWarnings("unchecked")
  public T getInstance() throws PersistenceException
  {
    // The manager is fetched again on every call, and nothing is cached in the factory.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    
    // Will/should always be cast-able to the expected type, except in extreme unchecked cases, which will throw 
    // a ClassCastException as expected
    T result = (T)pm.getPersister(_type);
    return result;
  }
}
