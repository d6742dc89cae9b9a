package blackboard.persist;

import blackboard.data.Identifiable;

import java.sql.Connection;
import java.util.List;

/**
 * A {@link LoadAllIdentifiableDbLoader} is an {@link IdentifiableDbLoader} that
 * also supports loading all instances of its Identifiable type.
 */
public interface LoadAllIdentifiableDbLoader<T extends Identifiable> extends IdentifiableDbLoader<T>
{
    /**
     * Returns all {@link Identifiable}s of the type T.
     * @return All Identifiables of the type.
     * @throws PersistenceException If an issue occurs executing the fetch.
     */
    public List<T> loadAll()
        throws PersistenceException;

    /**
     * Returns all {@link Identifiable}s of the type T, using the given Connection.
     * @param  con    JDBC connection to be used for SQL operations.    
     * @return All Identifiables of the type.
     * @throws PersistenceException If an issue occurs executing the fetch.
     */
    public List<T> loadAll(Connection con)
        throws PersistenceException;
}
