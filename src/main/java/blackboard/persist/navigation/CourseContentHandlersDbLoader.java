/*
 * Declares lookups of CourseContentHandler records by Id. The implementation is fetched from the
 * database persistence manager under the TYPE key. Each lookup also has a variant that takes a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CourseContentHandlersDbLoader extends Loader
{
  public static final String TYPE = "CourseContentHandlersDbLoader";

  CourseContentHandler loadById(Id id) throws KeyNotFoundException, PersistenceException;

  CourseContentHandler loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseContentHandlersDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Fetches the loader registered under TYPE on every call. The cast throws ClassCastException
      // if that registration is not a CourseContentHandlersDbLoader.
      return (CourseContentHandlersDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
