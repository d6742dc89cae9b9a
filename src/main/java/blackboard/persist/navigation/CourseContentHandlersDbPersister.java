/*
 * Declares saving and deleting of CourseContentHandler records through an implementation looked up
 * from the database persistence manager by the TYPE key. Every operation comes in a pair, one with
 * a caller-supplied JDBC Connection and one without.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CourseContentHandlersDbPersister extends Persister
{
  public static final String TYPE = "CourseContentHandlersDbPersister";

  void persist(CourseContentHandler handler) throws ValidationException, PersistenceException;

  void persist(CourseContentHandler handler, Connection con) throws ValidationException, PersistenceException;

  /**
   * Deletion is by Id only and declares KeyNotFoundException as well as PersistenceException, so
   * callers must handle both.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseContentHandlersDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // A fresh lookup runs on each call, because Default caches nothing.
      return (CourseContentHandlersDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
