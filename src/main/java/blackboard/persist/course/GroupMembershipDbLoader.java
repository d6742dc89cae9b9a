package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Database implementation-specific loader interface for GroupMembership data type objects
 * 
 * @see blackboard.persist.Loader
 */
public interface GroupMembershipDbLoader extends Loader
{
	/**
	 * Key under which the persistence manager registers and finds the loader implementation;
	 * changing it breaks the lookup in Default.getInstance.
	 */
	public static final String TYPE = "GroupMembershipDbLoader";

	/**
	 * Loads a GroupMembership by id
	 * 
	 * @param id
	 *            the GroupMembership's id
	 * @return The GroupMembership
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	GroupMembership loadById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a GroupMembership by id
	 * 
	 * @param id
	 *            the GroupMembership's id
	 * @param db
	 *            the database container
	 * @return The GroupMembership
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	GroupMembership loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a List of GroupMemberships by Course id
	 * 
	 * @param id
	 *            the GroupMembership's Course id
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	BbList<GroupMembership> loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
	/**
	 * Loads a List of GroupMemberships by Course id
	 * 
	 * @param id
	 *            the GroupMembership's Course id
	 * @param db
	 *            the database container
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	BbList<GroupMembership> loadByCourseId(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a List of GroupMemberships by Group id
	 * 
	 * @param id
	 *            the GroupMembership's Group id
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	BbList<GroupMembership> loadByGroupId(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a List of GroupMemberships by Group id
	 * 
	 * @param id
	 *            the GroupMembership's Group id
	 * @param db
	 *            the database container
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	BbList<GroupMembership> loadByGroupId(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a GroupMembership by Group Id and User id
	 * 
	 * @param groupId
	 *            the GroupMembership's Group id
	 * @param userId
	 *            The GroupMembership's User id
	 * @return The GroupMembership
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	GroupMembership loadByGroupAndUserId(Id groupId, Id userId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a GroupMembership by Group Id and User id
	 * 
	 * @param groupId
	 *            the GroupMembership's Group id
	 * @param userId
	 *            The GroupMembership's User id
	 * @param db
	 *            the database container
	 * @return The GroupMembership
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	GroupMembership loadByGroupAndUserId(Id groupId, Id userId, Connection db) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads a List of GroupMemberships by Group Id and Role
	 * 
	 * @param groupId
	 *            the GroupMembership's Group id
	 * @param role
	 *            The GroupMembership's course role
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role) throws KeyNotFoundException,
	PersistenceException;

	/**
	 * Loads a List of GroupMemberships by Group Id and Role
	 * 
	 * @param groupId
	 *            the GroupMembership's Group id
	 * @param role
	 *            The GroupMembership's course role
	 * @param db
	 *            the database container
	 * @return The List of GroupMemberships
	 * @throws KeyNotFoundException
	 *             if the id is not found
	 * @throws PersistenceException
	 */
	public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role, Connection db) throws KeyNotFoundException,
	PersistenceException;

	/**
	 * <p>
	 * Default implementation of the GroupMembershipDbLoader Interface
	 * </p>
	 * 
	 */
	public static final class Default
	{
		/**
		 * Retrieves the instance of the GroupMembershipDbLoader itself
		 * 
		 * @return an object which implements the GroupMembershipDbLoader interface
		 * @throws PersistenceException
		 */
		public static GroupMembershipDbLoader getInstance() throws PersistenceException
		{
			// The database persistence manager is looked up on every call, so each call resolves
			// the loader again through the registry instead of holding a cached instance.
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// The cast only holds if the implementation registered under TYPE implements this
			// interface; a mismatch fails here with a ClassCastException, not at registration.
			return (GroupMembershipDbLoader) pm.getLoader(TYPE);
		}
	}
}
