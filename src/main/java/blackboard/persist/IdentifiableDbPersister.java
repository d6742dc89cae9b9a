package blackboard.persist;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;

import java.sql.Connection;

/**
 * The base interface for persisting Identifiable entities and deleting them by Id.
 */
public interface IdentifiableDbPersister<T extends Identifiable> extends Persister
{
    /**
     * Inserts or updates an Identifiable entity.
     * @param identifiable Identifiable instance to save.
     * @throws ValidationException if the entity provided is incomplete.
     * @throws PersistenceException if an error occurs saving the entity.
     */
    public void persist(T identifiable)
        throws ValidationException, PersistenceException;

    /**
     * Inserts or updates an Identifiable entity, using the given Connection.
     * @param identifiable Bb data object to save.
     * @param con JDBC connection to be used for SQL operations.
     * @throws ValidationException if the entity provided is incomplete.
     * @throws PersistenceException if an error occurs saving the entity.
     */
    public void persist(T identifiable, Connection con)
        throws ValidationException, PersistenceException;


	/**
	 * Deletes an Identifiable object by its Id.
	 * @param id Id to delete.
	 * @throws PersistenceException
	 */
    public void deleteById(Id id)
        throws PersistenceException;
    
	/**
	 * Deletes an Identifiable object by its Id, using the given Connection.
	 * @param id Id to delete.
	 * @param con JDBC connection to be used for SQL operations.
     * @throws PersistenceException
	 */
    public void deleteById(Id id, Connection con)
        throws PersistenceException;
    
}
