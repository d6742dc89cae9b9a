package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Each instance holds one lookup key; getInstance asks the current persistence manager for the
 * Persister on every call rather than caching it.
 */
public final class DbPersisterFactory<T extends Persister>
{	
    /**
     * Creates a DbPersisterFactory instance bound to the name of the specified
     * {@link Persister} class.
     * @param <T> {@link Persister} subclass type that the factory produces
     * @param cls The Class instance of the class that declares the Persister.
     * @return the new factory.
     */
    public static final <T extends Persister> DbPersisterFactory<T> newInstance(Class<T> cls)
    {
        return new DbPersisterFactory<T>(cls);
    }

    /**
     * Creates a factory that produces the Persister registered under the
     * specified key. The class argument only determines the generic type of the factory.
     * @param <T> {@link Persister} subclass type that the factory produces
     * @param cls The Class instance of the class that declares the Persister.
     * @param key The key the Persister is registered under.
     * @return the new factory.
     */
    public static final <T extends Persister> DbPersisterFactory<T> newInstance(Class<T> cls, String key)
    {
        // The class argument is not used here; only the key decides which Persister is returned.
        return new DbPersisterFactory<T>(key);
    }

    private String _type;

    private DbPersisterFactory(Class<T> cls)
    {
        // The key is the fully qualified class name, so the Persister must be registered under
        // that exact name.
        this(cls.getName());
    }
    
    private DbPersisterFactory(String type)
    {
        _type = type;
    }

    /**
     * Returns the Persister defined by this factory instance.
     * @return the Persister from the current persistence manager.
     * @throws PersistenceException if an error occurs getting the DbPersister.
     */
    public T getInstance()
        throws PersistenceException
    {
        BbPersistenceManager pm =
            PersistenceServiceFactory.getInstance().getDbPersistenceManager();

        // Unchecked cast: a Persister of the wrong type fails at the caller's assignment rather
        // than here.
        T result = (T)pm.getPersister(_type);
        
        return result;
    }
}
