/*
 * Declares persist and deleteById for SystemRole records, each with an overload taking a
 * caller-supplied java.sql.Connection.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.security.SystemRole;

import java.sql.Connection;

public interface SystemRoleDbPersister extends Persister
{
  public static final String TYPE = "SystemRoleDbPersister";
  /**
   * The factory field here is named Default_2, so code reaching the other persisters through
   * Default must use this name for SystemRoleDbPersister; it is built from this interface's class
   * and TYPE.
   */
  public static final DbPersisterFactory<SystemRoleDbPersister> Default_2 = DbPersisterFactory.newInstance(SystemRoleDbPersister.class,TYPE);


  void persist(SystemRole sysRole) throws ValidationException, PersistenceException;

  void persist(SystemRole sysRole, Connection conn) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

}
