package blackboard.platform.contentsystem.manager;

import blackboard.data.Identifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;

/**
 * Grants, revokes and checks permissions on content system resources for users, courses and
 * memberships. Each target type has a recursive overload for folder contents.
 */
public interface SecurityManager
{
    /**
     * Permission Types available in the framework
     *
     */
    public enum PermissionType {

        /**
         * The permission flags are independent, so each one is granted or revoked separately.
         */
        Readable,               // Allow full read access yes / no
        Permissionable,         // Allow creation of linked permissions for target Subject user or role
        Deletable,              // Ability to delete target resource
        Writeable };            // Ability to overwrite resources.


    /**
     * Grants permissions on a resource to a user
     */
    public void grantPermissions(String resourceId, User user, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Grants permissions on a resource to a user and optionally to all children
     */
    public void grantPermissions(final String resourceId, final User user,
         boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Revoke permissions on a resource for a user
     */
    public void revokePermissions(String resourceId, User user, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Revoke permissions on a resource for a user and optionally all children
     */
    public void revokePermissions(final String resourceId, final User user,
            boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given user
     */
    public void purgePermissions(String resourceId, User user)
    	throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given user
     */
    public void purgePermissions(final String resourceId, final User user, boolean recurse)
    	throws PersistenceException;

    /**
     * Grants permissions on a resource to a course
     */
    public void grantPermissions(String resourceId, Course course, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Grants permissions on a resource to a course and optionally to all children
     */
    public void grantPermissions(final String resourceId, final Course course,
         boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Revoke permissions on a resource for a course
     */
    public void revokePermissions(String resourceId, Course course, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Revoke permissions on a resource for a course and optionally all children
     */
    public void revokePermissions(final String resourceId, final Course course,
            boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given course
     */
    public void purgePermissions(String resourceId, Course course)
    	throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given course
     */
    public void purgePermissions(final String resourceId, final Course course, boolean recurse)
    	throws PersistenceException;

    /**
     * Grants permissions on a resource to a course membership
     */
    public void grantPermissions(String resourceId, CourseMembership membership, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Grants permissions on a resource to a course membership and optionally to all children
     */
    public void grantPermissions(final String resourceId, final CourseMembership membership,
         boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Revoke permissions on a resource for a course membership
     */
    public void revokePermissions(String resourceId, CourseMembership membership, PermissionType ... permissions)
         throws PersistenceException;

    /**
     * Revoke permissions on a resource for a course membership and optionally all children
     */
    public void revokePermissions(final String resourceId, final CourseMembership membership,
            boolean recurse, PermissionType ... permissions) throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given course membership
     */
    public void purgePermissions(String resourceId, CourseMembership membership)
    	throws PersistenceException;

    /**
     * Clear all permissions on a specified resource for a given course membership
     */
    public void purgePermissions(final String resourceId, final CourseMembership membership, boolean recurse)
    	throws PersistenceException;


    /**
     * Update the specified permissions on a Subject's resource
     */
    public void updateAccessControl(String principalSubjectId, String resourceId, boolean readable, boolean permissionable, boolean deletable, boolean writeable)
            throws PersistenceException;

    /**
     * Translates a blackboard object into Subject.
     */
    public String getPrincipalIdByObject(Identifiable object);

    /**
     * @param principalId
     * @param resource
     * @param permissions
     * @return boolean
     * @throws PersistenceException
     */
    public boolean principalIdHasPermissions(String principalId, Resource resource, PermissionType... permissions) throws PersistenceException;

    /**
     * @param resource
     * @return boolean
     * @throws PersistenceException
     */
    public boolean canUserModify(Resource resource) throws PersistenceException;

    /**
     * @param resource
     * @return boolean
     * @throws PersistenceException
     */
    public boolean isOwner(Resource resource) throws PersistenceException;

    /**
     * @param user
     * @param resource
     * @param permissions
     * @return boolean
     * @throws PersistenceException
     */
    public boolean userHasPermissions(blackboard.data.user.User user, Resource resource, PermissionType... permissions) throws PersistenceException;

    /**
     * @param resource the resource in the Content Service
     * @return boolean
     * @throws PersistenceException
     */
    public boolean canUserDelete(final Resource resource) throws PersistenceException;

    /**
     * For Content sharing. Ensure all users in the target course
     * have read access to the content.
     *
     * @param sourceContent
     * @param targetCourse
     * @throws PersistenceException
     */
    public void grantReadForTargetCourseUsers(Content sourceContent, Course targetCourse)
            throws PersistenceException;
}
