/*
 * Declares lookups that return Entitlements collections by course role, by system role in two
 * forms, by a role string with a context given as a String or an Id, by plug-in Id and by
 * Entitlement.Type, plus a single Entitlement by its uid. None of its methods takes a Connection.
 */
package blackboard.platform.security.persist;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SystemRole;

public interface EntitlementDbLoader extends CachingLoader
{
  public static final String TYPE = "EntitlementDbLoader";
  public static final DbLoaderFactory<EntitlementDbLoader> Default = DbLoaderFactory.newInstance(EntitlementDbLoader.class,TYPE);

  /**
   * These role lookups and loadByEntitlementUid declare no checked exceptions; only loadByPlugInId
   * and loadByEntitlementType declare KeyNotFoundException and PersistenceException.
   */
  Entitlements loadByCourseRole(CourseMembership.Role coRole);

  Entitlements loadBySystemRole(User.SystemRole sysRole);

  Entitlements loadBySystemRole(SystemRole sysRole);

  Entitlements loadByTypeAndRole(String role, String context);

  Entitlements loadByTypeAndRole(String role, Id context);

  Entitlements loadByPlugInId(Id plugInId) throws KeyNotFoundException, PersistenceException;

  Entitlements loadByEntitlementType(Entitlement.Type entitlementType) throws KeyNotFoundException, PersistenceException;

  Entitlement loadByEntitlementUid(String entitlementUid);

}
