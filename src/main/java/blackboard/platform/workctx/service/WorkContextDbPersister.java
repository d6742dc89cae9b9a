package blackboard.platform.workctx.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;

/**
 * Interface definition for DB WorkContext.
 * 
 */
public interface WorkContextDbPersister extends Persister
{
	/**
	 * TYPE of this class.
	 */
	public static final String TYPE = "WorkContextDbPersister";

	/**
	 * Factory methods for getting instance and initializing required objects.
	 */
	public static final DbPersisterFactory<WorkContextDbPersister> Default =
		DbPersisterFactory.newInstance(WorkContextDbPersister.class, TYPE);

	/**
	 * @see Persister
	 * Deletes the object with the given id.
	 */
	void deleteById(Id id)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * @see Persister
	 * Deletes the object with the given id using the given connection.
	 */
	void deleteById(Id id, Connection connection)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Persist a new WorkContext object or update an existing one.
	 * 
	 * @param workContext The WorkContext object to persist
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
	public void persist(WorkContext workContext) throws ValidationException, PersistenceException;

	/**
	 * Persist a new WorkContext object or update an existing one, using the given connection.
	 * 
	 * @param workContext The WorkContext object to persist
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
	public void persist(WorkContext workContext, final Connection connection) throws ValidationException, PersistenceException;

}
