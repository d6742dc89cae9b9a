package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.GroupMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Database implementation-specific persister interface for GroupMembership data type objects
 * 
 * @see blackboard.persist.Persister
 */
public interface GroupMembershipDbPersister extends Persister
{
	/**
	 * Registry key for the persister; it must match the name under which the implementation is
	 * registered.
	 */
	public static final String TYPE = "GroupMembershipDbPersister";

	/**
	 * Persists the GroupMembership object. If the id of this GroupMembership is set, it will
	 * persist to the container with that id. If the id is not set, a new GroupMembership will be
	 * added to the container.
	 * 
	 * @param GroupMembership
	 *            the GroupMembership to persist
	 * @throws ValidationException
	 *             if the GroupMembership failed validation
	 * @throws PersistenceException
	 */
	void persist(GroupMembership GroupMembership) throws ValidationException, PersistenceException;

	/**
	 * Persists the GroupMembership object. If the id of this GroupMembership is set, it will
	 * persist to the container with that id. If the id is not set, a new GroupMembership will be
	 * added to the container.
	 * 
	 * @param gember
	 *            the GroupMembership to persist
	 * @param db
	 *            the database container
	 * @throws ValidationException
	 *             if the GroupMembership failed validation
	 * @throws PersistenceException
	 */
	void persist(GroupMembership gember, Connection db) throws ValidationException, PersistenceException;

	/**
	 * Deletes a GroupMembership by its id
	 * 
	 * @param id
	 *            the id of the GroupMembership
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 *             if the delete fails
	 */
	void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Deletes a GroupMembership by its id
	 * 
	 * @param id
	 *            the id of the GroupMembership
	 * @param db
	 *            the database container
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 *             if the delete fails
	 */
	void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

	/**
	 * <p>
	 * Default implementation of the GroupMembershipDbPersister Interface
	 * </p>
	 * 
	 */
	public static final class Default
	{
		/**
		 * Retrieves the instance of the GroupMembershipDbPersister itself
		 * 
		 * @return an object which implements the GroupMembershipDbPersister interface
		 * @throws PersistenceException
		 */
		public static GroupMembershipDbPersister getInstance() throws PersistenceException
		{
			// Each call resolves the persister again through the database persistence manager;
			// nothing is cached here.
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// The cast succeeds only if the object registered under TYPE implements
			// GroupMembershipDbPersister.
			return (GroupMembershipDbPersister) pm.getPersister(TYPE);
		}
	}
}
