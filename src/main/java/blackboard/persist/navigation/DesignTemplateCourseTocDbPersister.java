/*
 * Declares saving, deleting and repositioning of DesignTemplateCourseToc entries through an
 * implementation fetched from the database persistence manager by TYPE. Each of these operations
 * has a variant that takes a caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface DesignTemplateCourseTocDbPersister extends Persister
{
  public static final String TYPE = "DesignTemplateCourseTocDbPersister";

  /**
   * Passes in a BbPersistenceManager and an AppVersion. It has no Connection variant and declares
   * no checked exception.
   */
  void init(BbPersistenceManager pm, AppVersion appVersion);

  void persist(DesignTemplateCourseToc target) throws ValidationException, PersistenceException;

  void persist(DesignTemplateCourseToc DesignTemplateCourseToc, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Moves the item with the given Id to an int position. Like deleteById, it declares
   * KeyNotFoundException.
   */
  void reposition(Id itemId, int newPosition) throws KeyNotFoundException, PersistenceException;

  void reposition(Id itemId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static DesignTemplateCourseTocDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Repeats the lookup and cast on every call.
      return (DesignTemplateCourseTocDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
