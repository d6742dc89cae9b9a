/*
 * Declares the write side for CourseRole records: persist stores a CourseRole and deleteById
 * removes one by Id, each with an overload that takes a caller-supplied java.sql.Connection.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.security.CourseRole;

import java.sql.Connection;

public interface CourseRoleDbPersister extends Persister
{
  public static final String TYPE = "CourseRoleDbPersister";
  public static final DbPersisterFactory<CourseRoleDbPersister> Default = DbPersisterFactory.newInstance(CourseRoleDbPersister.class,TYPE);

  /**
   * persist declares ValidationException besides PersistenceException, and deleteById declares
   * KeyNotFoundException, so callers can catch each case apart from a general storage failure.
   */
  void persist(CourseRole coRole) throws ValidationException, PersistenceException;

  void persist(CourseRole coRole, Connection conn) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
