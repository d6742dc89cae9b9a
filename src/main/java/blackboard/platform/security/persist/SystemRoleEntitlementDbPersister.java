/*
 * Declares persist and deleteById for RoleEntitlement records, each with an overload taking a
 * caller-supplied java.sql.Connection; it handles the same RoleEntitlement type as
 * CourseRoleEntitlementDbPersister.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.security.RoleEntitlement;

import java.sql.Connection;

public interface SystemRoleEntitlementDbPersister extends Persister
{
  public static final String TYPE = "SystemRoleEntitlementDbPersister";
  /**
   * Default is created by DbPersisterFactory.newInstance from this interface's class and TYPE when
   * the interface is first initialised.
   */
  public static final DbPersisterFactory<SystemRoleEntitlementDbPersister> Default = DbPersisterFactory.newInstance(SystemRoleEntitlementDbPersister.class,TYPE);

  void persist(RoleEntitlement roleEntitlement) throws ValidationException, PersistenceException;

  void persist(RoleEntitlement roleEntitlement, Connection conn) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
