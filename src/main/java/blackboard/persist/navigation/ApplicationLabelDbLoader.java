/*
 * Loader contract for application labels, by Id or all at once, each with an overload taking the
 * caller's Connection. Default.getInstance fetches whatever loader the database persistence
 * manager has registered under TYPE and casts it, so a registration of a class not implementing
 * this interface fails with ClassCastException.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface ApplicationLabelDbLoader extends Loader
{
  /**
   * Key for the implementation; Default looks it up under this string.
   */
  public static final String TYPE = "ApplicationLabelDbLoader";

  ApplicationLabel loadById(Id id) throws KeyNotFoundException, PersistenceException;

  ApplicationLabel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<ApplicationLabel> loadAll() throws PersistenceException;

  List<ApplicationLabel> loadAll(Connection con) throws PersistenceException;

  public static final class Default
  {
    public static ApplicationLabelDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ApplicationLabelDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
