package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.security.Provider;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface defines methods to check user access: roles, entitlements, redirects
 * and code source permissions.
 */
public interface AccessManagerService extends CorePlatformService, SingletonService
{
	/**
	 * Check to see if the given user has the passed in system role.
	 *
	 * @param userId
	 * @param role
	 * @return True, if user is in the role.
	 */
	@Deprecated
	public boolean isUserInSystemRole(Id userId, User.SystemRole role) throws PersistenceException;

	/**
	 * Check to see if the current user has the passed in system role.
	 *
	 * @param request
	 * @param role
	 * @return True, if user is in the role.
	 */
	@Deprecated
	public boolean isUserInSystemRole(HttpServletRequest request, User.SystemRole role) throws PersistenceException;

	/**
	 * Check to see if a person has one of the passed in role.
	 * This method will do the appropriate role conversion.  For example, if
	 * a TA is passed in and the user is a Teacher in the passed course, this method will return
	 * true. This is an expensive method and should only be used when necessary.
	 *
	 * @param request
	 * @param roles
	 * @return True, if user is in one of the roles.  False if user is in
	 *         none of the roles or the role resolution cannot be performed.
	 */
	@Deprecated
	public boolean isUserInSystemRole(HttpServletRequest request, User.SystemRole roles[]) throws PersistenceException;

	/**
	 * Check to see if the given user has the passed in role in the given course.
	 *
	 * @param userId
	 * @param courseId
	 * @param role
	 * @return True, if user is in the role.
	 */
	@Deprecated
	public boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role) throws PersistenceException;

	/**
	 * Check to see if the current user has the passed in course role.
	 *
	 * @param request
	 * @param role
	 * @return True, if user is in the role.
	 */
	@Deprecated
	public boolean isUserInCourseRole(HttpServletRequest request, CourseMembership.Role role) throws PersistenceException;

	/**
	 * Check to see if a person has the passed in role for the passed in course. This method will do the appropriate
	 * conversion.  For example, if a TA is passed in and the user is a Teacher in the passed course, this method
	 * will return true. This is an expensive method and should only be used when necessary.
	 *
	 * @param request Request should be in a course context
	 * @param roles
	 * @return True, if user is in one of the roles.  False if user is in
	 *         none of the roles or the role resolution cannot be performed.
	 */
	@Deprecated
	public boolean isUserInCourseRole(HttpServletRequest request, CourseMembership.Role roles[]) throws PersistenceException;

  /**
   * Indicates whether the current user has the passed entitlement
   * 
   * @param eUid
   *          The entitlement UID
   * @return true if current user has the passed entitlement, false if not.
   */

  public boolean userHasEntitlement(String eUid);

  /**
   * Indicates whether the current user has the passed entitlement
   * 
   * @param e
   *          The Entitlement
   * @return true if current user has the passed entitlement, false if not.
   */
  public boolean userHasEntitlement(Entitlement e);

  /**
   * Indicates whether the current user has the passed entitlement for a given object.
   * 
   * @param e
   *          The Entitlement
   * @param object
   *          The object
   * @return true if current user has the entitlement for the given object, false if not.
   */
  public boolean userHasEntitlement(Entitlement e, Identifiable object);

  /**
   * True if user has one or more entitlements
   * 
   * @param eUids
   */
  public boolean userHasAnyEntitlements(String[] eUids);

  /**
   * True if user has all of these entitlements
   * 
   * @param eUids
   */
  public boolean userHasAllEntitlements(String[] eUids);

  /**
   * Answers the query: "does this user have this entitlement within the context of this course?"
   * 
   * @param user
   *          The user. Must not be null.
   * @param membership
   *          in the course where the user has entitlements. If this is null, then the user is assumed to not have
   *          entitlements in the course's context.
   * @param entitlement
   *          to check the user and course membership for.
   * @return yes iff the user has this entitlement, in the context of this particular course.
   */
  public boolean userHasEntitlement(User user, CourseMembership membership, Entitlement entitlement);

  /**
   * Gauges whether the current user has an entitlement within a given context
   * 
   * @param eUid
   *          An entitlement uid
   * @param courseId
   *          The course Id
   * @return true if the current user has the entitlement within the given context
   */
  public boolean userHasEntitlementInContext(String eUid, Id courseId);

  /**
   * Gauges whether the current user has an entitlement within a given context
   * 
   * @param e
   *          An entitlement
   * @param courseId
   *          The course Id
   * @return true if the current user has the entitlement within the given context
   */
  public boolean userHasEntitlementInContext(Entitlement e, Id courseId);

	/**
	 *Sends the passed HttpServletRequest response to the login page.  Should
	 *only be used when strictly necessary.
	 *
	 * @param request The request on which to operate
	 * @param response The response on which to operate
	 */
	public void sendLoginRedirect(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException;

	/**
	 * Redirects user to the access denied screen
	 */
	@Deprecated
	public void sendAccessDeniedRedirect(HttpServletRequest request, HttpServletResponse response)  throws java.io.IOException;

	/**
	 * Registers the logic for running from an alternate location
	 * @param codeSource
	 * @param perms
	 */
	public void registerCodeSource(File codeSource, PermissionCollection perms) throws IOException;

	/**
	 * Undoes registerCodeSource for the same location; code loaded from it then falls back to the
	 * default permissions.
	 */
	public void removeCodeSource(File codeSource);

	/**
	 * Returns the security Provider this service is configured with.
	 */
	public Provider getConfiguredProvider();

	/**
	 * Returns a set of course IDs where the provided user has the entitlement.
	 *
	 * @param userId user Id to load course Ids by entitlement for
	 * @param entitlement Entitlement (i.e, roles.course.membership.modify) within which
	 *    we want to find all course IDs that the user posseses the entitlement in
	 * @return Set<Id> course Ids
	 */
	public Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement);

	/**
	 * Check if the user has the entitlement in the passed course context.
	 *
	 * @param userId User Id of the person to check
	 * @param courseId Course Id to check
	 * @param entitlement Entitlement to check for
	 * @return boolean <code>true</code> if user has this entitlement in the passed course context;
	 *    <code>false</code> otherwise
	 */
	public boolean userHasEntitlement(Id userId, Id courseId, Entitlement entitlement);

}
