/*
 * Declares saving of CourseNavigationApplication records through an implementation fetched from
 * the database persistence manager by TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for the per-course settings of an application (course_application).
 */
public interface CourseNavigationApplicationDbPersister extends Persister
{
  public static final String TYPE = "CourseNavigationApplicationDbPersister";

  /**
   * Only persist is declared, with and without a caller-supplied Connection, and there is no
   * delete. ValidationException is declared as well as PersistenceException.
   */
  void persist(CourseNavigationApplication app) throws ValidationException, PersistenceException;

  void persist(CourseNavigationApplication app, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static CourseNavigationApplicationDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call repeats the lookup. If another type is registered, the cast throws
      // ClassCastException.
      return (CourseNavigationApplicationDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
