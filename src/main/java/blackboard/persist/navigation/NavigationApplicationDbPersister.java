/*
 * Declares saving and deleting of NavigationApplication records through an implementation fetched
 * from the database persistence manager by TYPE. Each operation exists with and without a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface NavigationApplicationDbPersister extends Persister
{
  public static final String TYPE = "NavigationApplicationDbPersister";

  void persist(NavigationApplication target) throws ValidationException, PersistenceException;

  void persist(NavigationApplication target, Connection con) throws ValidationException, PersistenceException;

  /**
   * Deletion is by Id only and declares KeyNotFoundException alongside PersistenceException, so
   * callers must handle both.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static NavigationApplicationDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call repeats the lookup. If another type is registered under TYPE, the cast throws
      // ClassCastException.
      return (NavigationApplicationDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
