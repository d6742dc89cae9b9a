package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Each instance holds one lookup key; getInstance asks the current persistence manager for the
 * Loader on every call, so the result follows whichever manager is current at that moment.
 */
public final class DbLoaderFactory<T extends Loader>
{	
    /**
     * Creates a DbLoaderFactory instance bound to the name of the specified
     * {@link Loader} class.
     * @param <T> {@link Loader} subclass type that the factory produces.
     * @param cls The Class instance of the class that declares the Loader.
     * @return the new factory.
     */
    public static final <T extends Loader> DbLoaderFactory<T> newInstance(Class<T> cls)
    {
        return new DbLoaderFactory<T>(cls);
    }

    /**
     * Creates a Loader factory that produces the Loader registered under the
     * specified key. The class argument only determines the generic type of the factory.
     * @param <T> {@link Loader} subclass type that the factory produces.
     * @param cls The Class instance of the class that declares the Loader.
     * @param key The key the Loader is registered under.
     * @return the new factory.
     */
    public static final <T extends Loader> DbLoaderFactory<T> newInstance(Class<T> cls, String key)
    {
        // only the key is used to look up the Loader
        return new DbLoaderFactory<T>(key);
    }

    private String _type;

    private DbLoaderFactory(Class<T> cls)
    {
        // The key is the fully qualified class name, so the Loader must be registered under that
        // exact name.
        this(cls.getName());
    }
    
    private DbLoaderFactory(String type)
    {
        _type = type;
    }

    /**
     * Returns the Loader defined by this factory instance.
     * @return the Loader from the current persistence manager.
     * @throws PersistenceException if an error occurs getting the DbLoader.
     */
    public T getInstance()
        throws PersistenceException
    {
        BbPersistenceManager pm =
                        PersistenceServiceFactory.getInstance().getDbPersistenceManager();

        // Unchecked cast: if the key names a Loader of another type, the failure shows up as a
        // ClassCastException at the caller's assignment, not here.
        T result = (T)pm.getLoader(_type);
        
        return result;
    }
}
