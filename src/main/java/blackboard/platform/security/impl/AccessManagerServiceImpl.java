package blackboard.platform.security.impl;

import blackboard.base.InitializationException;
import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.GroupRole;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Access manager for web requests: combines course, group, domain-admin and default-domain system
 * roles, plus observer delegation, to answer entitlement and role checks.
 */
public class AccessManagerServiceImpl extends BaseAccessManagerServiceImpl
{
  /**
   * Context attribute key under which the user's domain admin list is cached for the life of the
   * context.
   */
  private static final String USER_ROLES = "userRoles";

  /**
   * Initializes Access Manager Service, including HTTP authentication.
   * @throws InitializationException
   */
  @Override
  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    // Base init must run first, since it sets _log, which doAuthenticationInit uses.
    super.serviceInit(config);

    doAuthenticationInit(config);

  }


  /**
   * Initializes the HTTP authentication configuration and manager
   * @throws InitializationException
   */
  void doAuthenticationInit(ConfigurationService config)
    throws InitializationException
  {
    _log.logDebug(getClass().getName() + " executing doAuthenticationInit");
    // Config is initialized before the manager, which is given the same configuration.
    HttpAuthConfig.init(config);
    HttpAuthManager.init(config);
  }

  /**
   * Check to see if user is in the required system role
   *
   * @param userId id of the user to check
   * @param role required system role
   * @return true if user is in required role, false otherwise
   */
  @Override
  @Deprecated
  public boolean isUserInSystemRole(Id userId, User.SystemRole role)
         throws PersistenceException
  {
    if(userId != null && userId.isSet())
    {
      UserDbLoader uLoader = UserDbLoader.Default.getInstance();
      User user = uLoader.loadById( userId );
      // Throws if the id is set but no user exists, since loadById is not caught here.
      return( role == user.getSystemRole() );
    }
    else
    {
      return( false );
    }
  }


  /**
   * Check to see if user is in the required system role
   *
   * @param role required user role
   * @param user context User data object
   * @return true if user is in required role, false otherwise
   */
  @Deprecated
  public boolean isUserInSystemRole(User user, User.SystemRole role)
  {
    if(user != null)
    {
      return( role == user.getSystemRole() );
    }
    else
    {
      return( false );
    }
  }

  /**
   * Check to see if the current user is in a supplied system role
   *
   * @return true if user is in required role, false otherwise
   */
  @Override
  @Deprecated
  public boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole role)
  {
    // Wraps the single role in an array so both overloads share one check.
    User.SystemRole[] roles = {role};
    return isUserInSystemRole( req, roles );
  }

  /**
   * Check to see if the current user is in a supplied system roles
   *
   * @return true if user is in required role, false otherwise
   */
  @Override
  @Deprecated
  public boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole[] roles)
  {
    ContextManager ctxMgr = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      // Binds a context to this request; the finally block releases it on every path, including
      // the early return.
      ctxMgr.setContext( req );
      Context ctx = ctxMgr.getContext();
      // make sure the user is logged in
      if(!ctx.hasUserContext())
      {
        return false;
      }
      User user = ctx.getUser();
      boolean val = false;
      if(user != null)
      {
        for(User.SystemRole role : roles)
        {
          // True if the user's role matches any entry; an empty array yields false.
          val = val || (role == user.getSystemRole());
        }
      }
      return( val );
    }
    catch(Exception e)
    {
      // Any failure, including a null roles array, is logged and treated as not in role.
      _log.logError("Could not determine system role.",e);
    }
    finally
    {
      if(ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
    // Reached only when an exception was caught.
    return( false );
  }


  /**
   * Check to see if the current user is in a supplied course role
   *
   * @param userId id of the user to check
   * @param courseId -  id of the course context to check course roles for
   * @param role required course role
   * @return true if user is in required role, false otherwise
   */
  @Override
  @Deprecated
  public boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role)
         throws PersistenceException
  {
    // An unset or null id on either side means no membership can exist, so this answers false
    // without a lookup.
    if(userId != null && courseId != null && userId.isSet() && courseId.isSet())
    {
      CourseMembershipDbLoader mLoader = CourseMembershipDbLoader.Default.getInstance();
      CourseMembership member;
      try
      {
        member = mLoader.loadByCourseAndUserId( courseId, userId );
      }
      catch(KeyNotFoundException e)
      {
        // no membership, so fail
        return false;
      }

      // Compares by reference, so only the exact enum constant matches.
      return( role == member.getRole() );
    }
    else
    {
      return( false );
    }
  }


  /**
   * Check to see if the current users is in a supplied course roles
   *
   * @return true if user is in one of the required roles, false otherwise
   */
  @Override
  @Deprecated
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles)
  {
    ContextManager ctxMgr = null;

    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      ctxMgr.setContext( req );
      Context ctx = ctxMgr.getContext();
      // make sure the user is logged in
      if(!ctx.hasUserContext())
      {
        return false;
      }
      // Uses the membership already in the request's context rather than loading one.
      CourseMembership member = ctx.getCourseMembership();
      if(member == null)
      {
        return false;
      }

      boolean val = false;
      for(CourseMembership.Role role : roles)
      {
        val = val || (role == member.getRole());
      }
      return( val );
    }
    catch(Exception e)
    {
      // Unlike the system-role check, errors here are only printed, not logged; the result is
      // still false.
      e.printStackTrace();
    }
    finally
    {
      if(ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
    return( false );
  }


  @Override
  @Deprecated
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role courseRole)
  {
    CourseMembership.Role[] roles = {
        courseRole };
    return isUserInCourseRole(req,roles);
  }

  /**
   * Redirect to the login page.
   */
  @Override
  @Deprecated
  public void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    try
    {
      HttpAuthManager.sendLoginRedirect(req, res);
    }
    catch(Exception e)
    {
      throw new IOException( e.getMessage() );
    }
  }

  /**
   * Redirect to the access denied page.
   */
  @Override
  @Deprecated
  public void sendAccessDeniedRedirect(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    try
    {
      HttpAuthManager.sendAccessDeniedRedirect(req, res);
    }
    catch(Exception e)
    {
      throw new IOException( e.getMessage() );
    }
  }


  /**
   * Checks the context for permission to execute the entitlement
   *
   * @param entitlement
   * @return boolean
   */
  @Override
  public boolean userHasEntitlement(Entitlement entitlement)
  {
    // get context
    ContextManager cm = ContextManagerFactory.getInstance();
    Context context = cm.getContext();

    // Only the current context's entitlements are consulted; no object or course is considered.
    return (context.getEntitlements().has(entitlement));
  }


  /**
   * Checks the context for permission to execute the entitlement
   *
   * @param entitlementUID
   * @return boolean
   */
  @Override
  public boolean userHasEntitlement(String entitlementUID)
  {
    return userHasEntitlement(new Entitlement(entitlementUID));
  }


  /**
   * Checks permission for the specified entitlement and the specified object
   * in the current context.
   *
   * @param entitlement
   * @param obj
   * @return boolean
   */
  @Override
  public boolean userHasEntitlement(Entitlement entitlement, Identifiable obj)
  {
    // Checks run in order: domain-admin roles for the object, then course role, then group role.
    // The first match wins.
    boolean access = false;

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      DomainManager dm = DomainManagerFactory.getInstance();
      List<DomainAdmin> adminRoles = getDomainAdmins(context);
      // Effective roles are those of the user's domain admin assignments that apply to this
      // object.
      List<SystemRole> roles = dm.getEffectiveRoles(adminRoles, obj);

      for(SystemRole role : roles)
      {
        if(role.getEntitlements().has(entitlement))
        {
          access = true;
          break;
        }
      }

      if(!access && obj instanceof Course)
      {
        Entitled role = getCourseRole(((Course)obj).getId(),
                                      context.getUserId());
        // getCourseRole returns null on any failure, so this throws and the catch below denies
        // access.
        if(role.getEntitlements().has(entitlement))
        {
          access = true;
        }
      }

      if(!access && obj instanceof Group)
      {
        Entitled role = getGroupRole(((Group)obj).getId(),
                                     context.getUserId());
        // getGroupRole may also return null; the resulting exception falls to the deny below.
        if(role.getEntitlements().has(entitlement))
        {
          access = true;
        }
      }
    }
    catch(Exception e)
    {
      // Deny access
    }

    return access;
  }

  /**
   * Checks the context for permission to execute any of the entitlements
   * @param entitlementNames
   * @return boolean
   */
  @Override
  public boolean userHasAnyEntitlements(String[] entitlementNames)
  {
    // Built outside the try, so bad names fail the caller instead of returning false.
    Entitlements entitlements = new EntitlementList(entitlementNames);
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      // An empty name list is passed through as is; the result depends on hasAny.
      return context.getEntitlements().hasAny(entitlements);
    }
    catch(Exception e)
    {
      // Fail safe - no access
    }

    return false;
  }


  /**
   * Checks the context for permission to execute all of the entitlements
   *
   * @param entitlementNames
   * @return boolean
   */
  @Override
  public boolean userHasAllEntitlements(String[] entitlementNames)
  {
    Entitlements entitlements = new EntitlementList(entitlementNames);
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      // An empty name list is passed through as is; the result depends on hasAll.
      return context.getEntitlements().hasAll(entitlements);
    }
    catch(Exception e)
    {
      // Fail safe - no access
    }

    return false;
  }



  /**
   * Version of hasEntitlement() that will check for entitlement
   * in a non-primary context.
   *
   * @param entitlementUid
   * @param targetContext
   */
  @Override
  public boolean userHasEntitlementInContext(String entitlementUid, Id targetContext)
  {
    boolean entitled = false;

    // Not wrapped in a try, so a missing context or a null targetContext comparison can throw to
    // the caller.
    Context context = ContextManagerFactory.getInstance().getContext();

    Entitlement entitlement = new Entitlement(entitlementUid);

    // Only security contexts whose id equals the target are checked. If none match, only domain
    // roles can grant access.
    for(SecurityContext secContext : context.getSecurityContexts())
    {
      if(secContext.getContextId().equals(targetContext))
      {
        entitled = secContext.getEntitlements().has(entitlement);
        if(entitled)
        {
          break;
        }
      }
    }

    if(!entitled)
    {
      // Falls back to the user's default domain system roles whatever the target context.
      entitled = domainRolesHaveEntitlement(context.getUser(),entitlement);
    }

    return entitled;
  }


  /**
   * Version of hasEntitlement() that will check for entitlement
   * in a non-primary context.
   *
   * @param entitlement
   * @param targetContext
   */
  @Override
  public boolean userHasEntitlementInContext(Entitlement entitlement, Id targetContext)
  {
    return userHasEntitlementInContext(entitlement.getEntitlementUid(), targetContext);
  }


  /**
   * Dynamically add the files found in a jar to the security policy.
   * @param file a jar or a directory containing class files.
   * @param perms
   */
  @Override
  public void registerCodeSource( File file, PermissionCollection perms )
  {
    // With code-level access control off, _policy stays null and registration does nothing.
    if( _policy != null )
    {
      try
      {
        CodeSource codeSource = getCodeSource(file);
        _policy.addCodeSource(codeSource, perms);
      } catch (IOException ioe)
      {
        // Only the message is logged; the exception and the file are not included.
        _log.logError(_bundle.getString("code.source.register.failure"));
      }
    }
  }


  private CodeSource getCodeSource(File file)
  	throws MalformedURLException
  {
    // Need the URL for the CodeSource
    File codeBase;
    if(file.isDirectory())
    {
      // A trailing "-" in a CodeSource location matches all files and subdirectories below the
      // directory.
      codeBase = new File(file, "-");
    }
    else
    {
      codeBase = file;
    }
    URL url = FileUtil.toURL(codeBase);
    // Unsigned source; permissions are keyed only by location.
    CodeSource codeSource = new CodeSource(url, (Certificate[])null);
    return codeSource;
  }


  /**
   * Remove the code source associated with the specified file from the
   * current policy.
   * @param file the file (jar or directory) to be removed from
   * the policy
   */
  @Override
  public void removeCodeSource(File file)
  {
    if( _policy != null )
    {
      try
      {
        CodeSource codeSource = getCodeSource(file);
        // The CodeSource is rebuilt from the file, so removal works only if it matches the one
        // registered earlier.
        _policy.removeCodeSource(codeSource);
      }
      catch (Exception ignore)
      {
        _log.logError("Ignoring error removing codeSource " + file, ignore);
      }
    }
  }


  /**
   * Checks the specified user for permission to execute after 
   * taking the Observer system role into consideration.
   * @return true if the user has entitlement, false otherwise
   */
  @Override
  public boolean userHasEntitlement(Id userId, Id courseId, Entitlement entitlement)
  {
    boolean entitlementFound = false;
    
    // default to false to cause an explicit deny
    if(userId == null || !userId.isSet() || entitlement == null)
    {
      return entitlementFound;
    }
    /* Look for course entitlements first */
    try
    {
      if(null != courseId && courseId.isSet())
      {
        CourseMembership.Role courseRole = getCourseRole(courseId,userId);
        if(null != courseRole)
        {
          entitlementFound = courseRole.getEntitlements().has(entitlement);
        }
      }
    }
    catch(Exception e)
    {
      // A failed course lookup is not final; it falls through to the system role checks.
      entitlementFound = false;
    }

    if(entitlementFound)
    {
      return entitlementFound;
    }

    // else look at system role entitlements
    try
    {
      // Reuses the context user when the ids match, else loads by id; null means the load failed.
      User user = getUser(userId);

      if(user == null)
      {
        return false;
      }
      
      // Get the system role entitlements
      entitlementFound = domainRolesHaveEntitlement(user, entitlement);
      // Get observee entitlements
      if(user.getSystemRole() == User.SystemRole.OBSERVER)
      {
        // An observer is granted access only if the observer role or its domain roles allow it AND
        // the observed user is entitled too.
        entitlementFound = (entitlementFound || User.SystemRole.OBSERVER
            .getEntitlements().has(entitlement))
            && observedUserHasEntitlement(user.getId(), courseId, entitlement);
      }
    }
    catch(Exception e)
    {
      entitlementFound = false;
    }

    return entitlementFound;
  }


  /**
   * Checks the specified user/courseMembership pair for permission to execute
   * @return true if the user has permission in the current context, false
   *         otherwise
   */
  @Override
  public boolean userHasEntitlement(User user, CourseMembership courseMembership,
                                   Entitlement entitlement)
  {
    boolean entitlementFound = false;

    if(user == null || !user.getId().isSet() || null == entitlement)
    {
      return entitlementFound;
    }
    
    /* Look for course entitlements first */
    if(courseMembership != null)
    {
      // Role is read directly, so a membership with a null role would throw here.
      entitlementFound = courseMembership.getRole().getEntitlements()
          .has(entitlement);
    }
    
    if(!entitlementFound)
    {
      // else look at system role entitlements
      entitlementFound = domainRolesHaveEntitlement(user, entitlement);
    }
      
    // Applied even after a course match, so an observer's course grant still needs the observee to
    // be entitled.
    if(user.getSystemRole() == User.SystemRole.OBSERVER)
    {
      // Get the observee entitlements if it's found anywhere for the observer
      entitlementFound = (entitlementFound || User.SystemRole.OBSERVER
          .getEntitlements().has(entitlement))
          && observedUserHasEntitlement(user.getId(), null == courseMembership ? null
              : courseMembership.getCourseId(), entitlement);
    }

    return entitlementFound;
  }

  
  /**
   * This function checks the default domain affiliations that a user belongs to
   * for the required entitlement.
   */
  private boolean domainRolesHaveEntitlement(User user, Entitlement entitlement)
  {
    boolean entitled = false;
      
    try
    {
      for(SystemRole sr : DomainManagerFactory.getInstance()
          .getDefaultDomainRolesForUser(user.getUserName()))
      {
        // Keeps iterating after a match; the result is an OR over all default domain roles.
        entitled = entitled || sr.getEntitlements().has(entitlement);
      }
    }
    catch(PersistenceException e)
    {
    }
    
    return entitled;
  }


  /**
   * Checks only the first current observee. Recursion through userHasEntitlement stops unless that
   * observee is also an observer.
   */
  private boolean observedUserHasEntitlement(Id observerId, Id courseId,
      Entitlement entitlement)
  {
    List<User> observedUsers = ObserverAssociationManagerFactory.getInstance()
        .loadCurrentObserveeAsList(observerId);
    if(null != observedUsers && !observedUsers.isEmpty())
    {
      User observedUser = observedUsers.get(0);
      
      CourseMembership observedUserCourseMembership = null;
      if (courseId != null)
      {
        try
        {
          CourseMembershipDbLoader courseMembershipDbLoader = CourseMembershipDbLoader.Default
              .getInstance();
          observedUserCourseMembership = courseMembershipDbLoader
              .loadByCourseAndUserId(courseId, observedUser.getId());
        }
        catch (KeyNotFoundException e)
        {
          // the observed user doesn't belong to the course, so fall back
          // to pure system-role entitlement checking
        }
        catch(PersistenceException e)
        {
          LogServiceFactory.getInstance().logError("Error loading course membership for observed user", e);
          return false;
        }
      }
      // A null membership (no enrolment or no course) means only the observee's system roles
      // count.
      return userHasEntitlement(observedUser, observedUserCourseMembership, entitlement);
    }

    return false;
  }

  private List<DomainAdmin> getDomainAdmins(Context context)
    throws PersistenceException
  {
    // Unchecked cast; anything else stored under USER_ROLES fails with ClassCastException at use.
    List<DomainAdmin> adminRoles = (List<DomainAdmin>)
      context.getAttribute( USER_ROLES );
    if(null == adminRoles)
    {
      // A null result from the loader is not cached, so it is reloaded on every call.
      adminRoles = getDomainAdmins(context.getUser());
      // Cache it in the context
      context.setAttribute( USER_ROLES, adminRoles );
    }
    return adminRoles;
  }

  private List<DomainAdmin> getDomainAdmins(User user)
    throws PersistenceException
  {
    List<DomainAdmin> adminRoles =
      DomainManagerFactory.getInstance().getUserDomainAdmins(user.getId());
    return adminRoles;
  }

  private CourseMembership.Role getCourseRole(Id courseId, Id userId)
  {
    CourseMembership.Role courseRole = null;

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      CourseMembership courseMembership = context.getCourseMembership();
      // The context membership is reused only when both course and user match; otherwise it is
      // loaded from the database.
      if(null == courseMembership ||
          !courseId.equals(courseMembership.getCourseId()) ||
          !userId.equals(courseMembership.getUserId()))
      {
        courseMembership = CourseMembershipDbLoader.Default.getInstance().
            loadByCourseAndUserId(courseId, userId);
      }
      // A missing membership throws in the loader and is swallowed, so null is returned.
      courseRole = courseMembership.getRole();
    }
    catch(Exception e)
    {
      // Just return unentitled context
    }

    return courseRole;
  }

  private GroupRole getGroupRole(Id groupId, Id userId)
  {
    GroupRole groupRole = null;

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      GroupMembership groupMembership = context.getGroupMembership();
      CourseMembership courseMembership = context.getCourseMembership();
      // The group match is checked on the group membership, but the user match on the course
      // membership.
      if(null == groupMembership ||
          !groupId.equals(groupMembership.getGroupId()) ||
          null == courseMembership ||
          !userId.equals(courseMembership.getUserId()))
      {
        groupMembership = GroupMembershipDbLoader.Default.getInstance().
            loadByGroupAndUserId(groupId, userId);
      }
      groupRole = groupMembership.getRole();
    }
    catch(Exception e)
    {
      // Just return unentitled context
    }

    return groupRole;
  }

  private User getUser(Id userId)
  {
    User user = null;

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      user = context.getUser();
      if(null == user || !user.getId().equals(userId))
      {
        user = UserDbLoader.Default.getInstance().loadById(userId);
      }
    }
    catch(Exception e)
    {
      // Just return unentitled context
    }

    return user;
  }

  /**
   * 1. get course memberships for the specified userId
   * 2. get the courses with specified entitlement
   * 3. get list of courseIds
   * @return Set
   */
  @Override
  public Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement)
  {
    Set<Id> courseIds = new HashSet<Id>();
    // Invalid input returns an empty, mutable set rather than null.
    if (null == userId || !userId.getIsSet() || null == entitlement)
    {
      return courseIds;
    }

    try
    {
      // The flag arguments are passed as given; their meaning belongs to the loader.
      List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId, null, false, true);
      if(members != null && members.size() > 0)
      {
        for(CourseMembership member : members)
        {
          CourseMembership.Role courseRole = member.getRole();
          // Only the membership role is checked; system and domain roles are ignored here.
          if(courseRole.getEntitlements().has(entitlement))
          {
            courseIds.add(member.getCourseId());
          }
        }
      }
    }
    catch(Exception e)
    {
        // On failure, courses collected before the error are still returned.
        LogServiceFactory.getInstance().log("Error in loading the list of courses with entitlement: " + 
                                                     entitlement.getEntitlementUid() + ", and exception message: " + e.getMessage(), 
                                                        LogService.Verbosity.WARNING);
    }
    
    return courseIds;
  }
}
