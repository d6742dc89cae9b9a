/*
 * Reads and writes course memberships through CourseMembershipDbLoader and
 * CourseMembershipDbPersister. The three load methods fetch a course's memberships, either all of
 * them, by one role or by a list of roles, and reduce them to user ids with getUserIdsSet. Each of
 * them returns null, not an empty set, when no members are found or the loader throws
 * KeyNotFoundException. The string form of addCourseEnrollment resolves the role name and
 * delegates to the Role form, which builds, persists and returns the id of a new membership.
 */
package blackboard.platform.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.course.CourseEnrollmentManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseEnrollmentManagerImpl implements CourseEnrollmentManager
{
	public CourseEnrollmentManagerImpl()
	{

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * blackboard.platform.course.CourseEnrollmentManager#loadUserIdsByCourseIdAndRole(blackboard.persist.Id,
	 * blackboard.data.course.CourseMembership.Role)
	 */
	@Override
	public Set<Id> loadUserIdsByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws PersistenceException
	{
		// Stays null when KeyNotFoundException is caught, which callers cannot tell apart from a
		// course with no matching members. Other PersistenceExceptions propagate.
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseIdAndRole(courseId, role);
			userIds = getUserIdsSet(members);

		} catch (KeyNotFoundException knfe)
		{
			userIds = null;
		}
		return userIds;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * blackboard.platform.course.CourseEnrollmentManager#loadUserIdsByCourseIdAndRolesList(blackboard.persist.Id,
	 * java.util.List)
	 */
	@Override
	public Set<Id> loadUserIdsByCourseIdAndRolesList(Id courseId, List<CourseMembership.Role> roles) throws PersistenceException
	{
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseIdAndRoles(courseId, roles);
			userIds = getUserIdsSet(members);

		} catch (KeyNotFoundException knfe)
		{
			userIds = null;
		}
		return userIds;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * blackboard.platform.course.CourseEnrollmentManager#loadAllUserIdsByCourseId(blackboard.persist.Id)
	 */
	@Override
	public Set<Id> loadAllUserIdsByCourseId(Id courseId) throws PersistenceException
	{
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseId(courseId);
			userIds = getUserIdsSet(members);

		} catch (KeyNotFoundException knfe)
		{
			userIds = null;
		}
		return userIds;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * blackboard.platform.course.CourseEnrollmentManager#addCourseEnrollment(blackboard.persist.Id,
	 * blackboard.persist.Id, boolean, java.lang.String)
	 */
	@Override
	public Id addCourseEnrollment(Id courseId, Id userId, boolean available, String role) throws PersistenceException
	{
		// An unmatched role name resolves to null, and that null role is set on the membership
		// that gets persisted.
		return addCourseEnrollment(courseId, userId, available, getRoleFromString(role));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * blackboard.platform.course.CourseEnrollmentManager#addCourseEnrollment(blackboard.persist.Id,
	 * blackboard.persist.Id, boolean, blackboard.data.course.CourseMembership.Role)
	 */
	@Override
	public Id addCourseEnrollment(Id courseId, Id userId, boolean available, CourseMembership.Role role) throws PersistenceException
	{
		try
		{
			CourseMembership courseUserObj = new CourseMembership();
			courseUserObj.setUserId(userId);
			courseUserObj.setCourseId(courseId);
			courseUserObj.setIsAvailable(available);
			courseUserObj.setRole(role);
			CourseMembershipDbPersister.Default.getInstance().persist(courseUserObj);
			// The id is read after persist, which is where the new membership receives it.
			return courseUserObj.getId();
		} 
		catch(PersistenceException e){
			// PersistenceException is rethrown as is; any other exception is wrapped in one, so
			// callers only need to handle PersistenceException.
			throw e;
		}
		catch (Exception e)
		{
			throw new PersistenceException(e);
		}

	}

	private CourseMembership.Role getRoleFromString(String role)
	{
		CourseMembership.Role[] test = CourseMembership.Role.getValues();
		CourseMembership.Role courseUserRole = null;
		for (CourseMembership.Role element : test)
		{
			// Matching ignores case, so "student" and "STUDENT" both match an identifier of
			// "Student". A null role string throws NullPointerException here.
			if (role.equalsIgnoreCase(element.getIdentifier()))
			{
				courseUserRole = element;
				break;
			}
		}
		return courseUserRole;
	}

	private Set<Id> getUserIdsSet(List<CourseMembership> members)
	{
		Set<Id> userIds = null;
		// A null or empty member list yields null rather than an empty set.
		if (members != null && members.size() > 0)
		{
			userIds = new HashSet<Id>();

			for (CourseMembership member : members)
			{
				// Using a set collapses duplicates: two memberships for the same user give one id.
				userIds.add(member.getUserId());
			}
		}
		return userIds;
	}

	@Override
	public void deleteByCourseId(Id courseId) throws PersistenceException {
		// Removes every membership of the course in a single persister call, without loading
		// members first.
		CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(courseId);
	}
}
