package blackboard.persist.course;

import blackboard.persist.Id;

/**
 * Listener interface used to be able to register an event handler that is called when Group members are modified.
 * 
 * @see blackboard.persist.course.GroupMembershipDbPersister
 */
public interface GroupMembershipListener
{

	/**
	 * Notification fired on completion of a permanent modification of Membership for the identified Group's members.
	 *
	 * @param id
	 *        the Id of the modified Group.
	 */
	public void onMembersUpdated(final Id id);

	/**
	 * Notification fired on completion of a permanent removal of <em>all</em> members for the identified Group.
	 *
	 * @param id
	 *        the Id of the modified Group.
	 */
	public void onAllMembersRemoved(final Id id);
}
