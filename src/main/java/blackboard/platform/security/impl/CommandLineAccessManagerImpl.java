/*
 * Implements the access manager so that it grants everything: each role and entitlement check
 * returns true, code source registration and removal and both redirects do nothing, and the course
 * lookup by entitlement returns an empty set. It extends the base layer, so serviceInit still sets
 * up logging, the bundle, the policy and the provider even though no method here reads them.
 * Arguments are ignored, so null users, ids or memberships still yield true, with one exception
 * noted below.
 */
package blackboard.platform.security.impl;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.Entitlement;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandLineAccessManagerImpl extends BaseAccessManagerServiceImpl
{
  @Override
  public boolean userHasEntitlement( User user, CourseMembership membership, Entitlement entitlement )
  {
    // Returns true even for a null user or entitlement, unlike a real check that would deny them.
    return true;
  }

  @Override
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role role)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole role)
    throws PersistenceException
  {
    return true;
  }
  
  @Override
  public boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole[] roles)
    throws PersistenceException
  {
    return true;
  }
  
  @Override
  public boolean isUserInSystemRole(Id userId, User.SystemRole role)
    throws PersistenceException
  {
    return true;
  }
  
  /**
   * Nothing is registered and no IOException is thrown, despite the signature.
   */
  @Override
  public void registerCodeSource( File file, PermissionCollection perms )
    throws IOException
  {
    // nada
  }
  
  /**
   * The response is left untouched, so the caller's page continues instead of being redirected.
   */
  @Override
  public void sendAccessDeniedRedirect(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    // nada
  }
  
  @Override
  public void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    //nada
  }

  @Override
  public boolean userHasEntitlement(Entitlement entitlement, Identifiable obj)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlement(Entitlement entitlement)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlement(String entitlementUID)
  {
    return true;
  }

  @Override
  public boolean userHasAllEntitlements(String[] entitlements)
  {
    return true;
  }

  @Override
  public boolean userHasAnyEntitlements(String[] entitlements)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlementInContext(String entitlementUid, Id targetContext)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlementInContext(Entitlement entitlement,
                                             Id targetContext)
  {
    // Delegates to the String overload, which returns true; getEntitlementUid() is called first,
    // so a null entitlement throws NullPointerException here rather than returning true.
    return userHasEntitlementInContext(entitlement.getEntitlementUid(),
                                       targetContext);
  }

  @Override
  public void removeCodeSource(File file)
  {
    // do nothing
  }

  @Override
  public Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement)
  {
    // A new empty HashSet on each call, so callers can modify it without affecting later calls.
    return new HashSet<Id>();
  }

  /**
   * @param user   User
   * @param course Course
   * @param entitlement Entitlement
   * @return True
   */
  @Override
  public boolean userHasEntitlement(Id user, Id course, Entitlement entitlement)
  {
    return true;
  }
}
