/*
 * Declares read operations for RoleEntitlement records by Id, by role identifier and by a single
 * entitlement id, each with an overload taking a caller-supplied java.sql.Connection.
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

/**
 * Returns the same RoleEntitlement type as CourseRoleEntitlementDbLoader but offers no
 * identifier-and-entitlement pair lookup and no Set-based lookup.
 */
public interface SystemRoleEntitlementDbLoader extends Loader
{
  public static final String TYPE = "SystemRoleEntitlementDbLoader";
  public static final DbLoaderFactory<SystemRoleEntitlementDbLoader> Default = DbLoaderFactory.newInstance(SystemRoleEntitlementDbLoader.class,TYPE);

  /**
   * Only loadById declares KeyNotFoundException; the list lookups declare just
   * PersistenceException.
   */
  RoleEntitlement loadById(Id id) throws KeyNotFoundException, PersistenceException;

  RoleEntitlement loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  List<RoleEntitlement> loadByRoleIdentifier(final String roleIdentifier) throws PersistenceException;

  List<RoleEntitlement> loadByRoleIdentifier(final String roleIdentifier, final Connection conn) throws PersistenceException;

  List<RoleEntitlement> loadByEntitlementId(final String entitlementId) throws PersistenceException;

  List<RoleEntitlement> loadByEntitlementId(final String entitlementId, final Connection conn) throws PersistenceException;

}
