/*
 * Declares read operations for RoleEntitlement records: by Id, by role identifier, by a role
 * identifier and entitlement pair, and by one or a set of entitlement ids. Every operation has an
 * overload that takes a caller-supplied java.sql.Connection. Single-record lookups declare
 * KeyNotFoundException, while the list lookups declare only PersistenceException.
 */
package blackboard.platform.security.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.RoleEntitlement;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Extends plain Loader, whereas CourseRoleDbLoader extends CachingLoader.
 */
public interface CourseRoleEntitlementDbLoader extends Loader
{
  public static final String TYPE = "CourseRoleEntitlementDbLoader";
  public static final DbLoaderFactory<CourseRoleEntitlementDbLoader> Default = DbLoaderFactory.newInstance(CourseRoleEntitlementDbLoader.class,TYPE);

  RoleEntitlement loadById(Id id) throws KeyNotFoundException, PersistenceException;

  RoleEntitlement loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  List<RoleEntitlement> loadByRoleIdentifier(final String roleIdentifier) throws PersistenceException;

  List<RoleEntitlement> loadByRoleIdentifier(final String roleIdentifier, final Connection conn) throws PersistenceException;

  /**
   * Takes both a role identifier and an entitlement, narrowing the result to a single
   * RoleEntitlement rather than a list.
   */
  RoleEntitlement loadByRoleIdentifierAndEntitlement(final String roleIdentifier, final String entitlement) throws KeyNotFoundException, PersistenceException;

  RoleEntitlement loadByRoleIdentifierAndEntitlement(final String roleIdentifier, final String entitlement, final Connection conn) throws KeyNotFoundException, PersistenceException;

  List<RoleEntitlement> loadByEntitlementId(final String entitlementId) throws PersistenceException;

  List<RoleEntitlement> loadByEntitlementId(final String entitlementId, final Connection conn) throws PersistenceException;

  /**
   * Takes a Set, so the same entitlement id cannot be passed twice in one call.
   */
  List<RoleEntitlement> loadByEntitlementIds(final Set<String> entitlementIds) throws PersistenceException;

  List<RoleEntitlement> loadByEntitlementIds(final Set<String> entitlementIds, final Connection conn) throws PersistenceException;

}
