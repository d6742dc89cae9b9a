/*
 * Declares saving of DesignTemplate records, with and without a caller-supplied JDBC Connection,
 * through an implementation fetched from the database persistence manager by TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface DesignTemplateDbPersister extends Persister
{
  public static final String TYPE = "DesignTemplateDbPersister";

  /**
   * Only persist is declared, with no delete. ValidationException is declared as well as
   * PersistenceException.
   */
  void persist(DesignTemplate designCourseProperties) throws ValidationException, PersistenceException;

  void persist(DesignTemplate designCourseProperties, Connection conn) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static DesignTemplateDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup and cast are repeated on each call.
      return (DesignTemplateDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
