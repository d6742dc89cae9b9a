/*
 * Declares the read side for SystemRole records: lookups by Id, by string identifier and by
 * User.SystemRole, plus listings of all, admin, managed and removable roles and of roles holding a
 * given entitlement. Every operation has an overload taking a caller-supplied java.sql.Connection.
 * Single lookups declare KeyNotFoundException, while list lookups declare only
 * PersistenceException.
 */
package blackboard.platform.security.persist;

import blackboard.data.user.User;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.SystemRole;

import java.sql.Connection;
import java.util.List;

/**
 * Extends CachingLoader, as CourseRoleDbLoader does.
 */
public interface SystemRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "SystemRoleDbLoader";
  public static final DbLoaderFactory<SystemRoleDbLoader> Default = DbLoaderFactory.newInstance(SystemRoleDbLoader.class,TYPE);

  SystemRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

  SystemRole loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  SystemRole loadByIdentifier(String identifier) throws KeyNotFoundException, PersistenceException;

  SystemRole loadByIdentifier(String identifier, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Maps a User.SystemRole value to its record; the returned SystemRole is
   * blackboard.platform.security.SystemRole, not the nested User.SystemRole.
   */
  SystemRole loadBySystemRole(User.SystemRole sysRole) throws KeyNotFoundException, PersistenceException;

  SystemRole loadBySystemRole(User.SystemRole sysRole, Connection conn) throws KeyNotFoundException, PersistenceException;

  List<SystemRole> loadAll() throws PersistenceException;

  List<SystemRole> loadAll(Connection conn) throws PersistenceException;

  List<SystemRole> loadAllAdmin() throws PersistenceException;

  List<SystemRole> loadAllAdmin(Connection conn) throws PersistenceException;

  List<SystemRole> loadAllManaged() throws PersistenceException;

  List<SystemRole> loadAllManaged(Connection conn) throws PersistenceException;

  List<SystemRole> loadRemovable() throws PersistenceException;

  List<SystemRole> loadRemovable(Connection conn) throws PersistenceException;

  List<SystemRole> loadWithEntitlement(String entitlement) throws PersistenceException;

  List<SystemRole> loadWithEntitlement(String entitlement, Connection conn) throws PersistenceException;

}
