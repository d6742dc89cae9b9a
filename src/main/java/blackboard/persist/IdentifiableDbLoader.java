package blackboard.persist;

import blackboard.data.Identifiable;

import java.sql.Connection;

/**
 * The <code>IdentifiableDbLoader</code> is a Loader that can load an
 * Identifiable object by its Id.
 *
 * @see LoadAllIdentifiableDbLoader
 */
public interface IdentifiableDbLoader<T extends Identifiable> extends Loader
{
	/**
	 * Load the object that is represented by an Id instance.
	 * @param id Id representing the object to load
	 * @return object <code>id</code> represents.
	 * @throws PersistenceException If an error occurs loading the object
	 */
	public T loadById(Id id)
        throws PersistenceException;
	
	/**
	 * Load the object that is represented by an Id instance, using the
	 * given Connection.
	 * 
	 * @param id The id of the object to load
	 * @param con The connection on which to base the load query.
	 * @return loaded entity
	 * @throws PersistenceException If an error occurs loading the object
	 */
	public T loadById(Id id, Connection con)
	    throws PersistenceException;

}
