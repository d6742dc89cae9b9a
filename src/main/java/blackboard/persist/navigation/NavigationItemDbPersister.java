/*
 * Declares saving and deleting of NavigationItem records through an implementation fetched from
 * the database persistence manager by TYPE. Each operation exists with and without a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface NavigationItemDbPersister extends Persister
{
  public static final String TYPE = "NavigationItemDbPersister";

  /**
   * persist declares ValidationException as well as PersistenceException.
   */
  void persist(NavigationItem target) throws ValidationException, PersistenceException;

  void persist(NavigationItem target, Connection con) throws ValidationException, PersistenceException;

  /**
   * Deletes by Id only and declares KeyNotFoundException as well as PersistenceException.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static NavigationItemDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call repeats the lookup. If the registration has the wrong type, the cast throws
      // ClassCastException.
      return (NavigationItemDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
