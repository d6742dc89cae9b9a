/*
 * Declares saving and deleting of CourseToc records, by entry Id or for a whole course, through an
 * implementation fetched from the database persistence manager by TYPE. Every operation also has a
 * variant that takes a caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CourseTocDbPersister extends Persister
{
  public static final String TYPE = "CourseTocDbPersister";

  /**
   * Hands the implementation a BbPersistenceManager and an AppVersion. It is the one method here
   * with no Connection overload and no checked exception.
   */
  void init(BbPersistenceManager pm, AppVersion appVersion);

  void persist(CourseToc target) throws ValidationException, PersistenceException;

  void persist(CourseToc coursetoc, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseTocDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup repeats on each call, and the cast fails if the registration has the wrong
      // type.
      return (CourseTocDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
