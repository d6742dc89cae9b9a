/*
 * Declares saving and deleting of CourseNavigationItem records through an implementation fetched
 * from the database persistence manager by TYPE. Each operation exists with and without a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CourseNavigationItemDbPersister extends Persister
{
  public static final String TYPE = "CourseNavigationItemDbPersister";

  void persist(CourseNavigationItem target) throws ValidationException, PersistenceException;

  void persist(CourseNavigationItem target, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes by course rather than by item Id. Like deleteById, it declares KeyNotFoundException,
   * which callers must catch or propagate.
   */
  void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseNavigationItemDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Repeats the lookup on each call. If another type is registered under TYPE, the cast throws
      // ClassCastException.
      return (CourseNavigationItemDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
