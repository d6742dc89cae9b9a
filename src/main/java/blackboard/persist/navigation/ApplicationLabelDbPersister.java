/*
 * Persister contract for application labels: save one, or delete one by Id, each with an overload
 * taking the caller's Connection. Default.getInstance fetches whatever persister the database
 * persistence manager has registered under TYPE and casts it, so a registration of a class not
 * implementing this interface fails with ClassCastException.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface ApplicationLabelDbPersister extends Persister
{
  /**
   * Key for the implementation; Default looks it up under this string.
   */
  public static final String TYPE = "ApplicationLabelDbPersister";

  void persist(ApplicationLabel target) throws ValidationException, PersistenceException;

  void persist(ApplicationLabel target, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ApplicationLabelDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ApplicationLabelDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
