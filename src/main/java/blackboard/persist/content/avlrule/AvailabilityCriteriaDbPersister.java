/*
 * Declares saving and deleting AvailabilityCriteria records, each with and without a
 * caller-supplied connection. It adds an init step that takes a persistence manager and an
 * application version. The nested Default class finds the implementation registered under TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface AvailabilityCriteriaDbPersister extends Persister
{
  public static final String TYPE = "AvailabilityCriteriaDbPersister";

  /**
   * Takes the persistence manager and the application version as arguments; the interface gives no
   * return value or exception for this step.
   */
  void init(BbPersistenceManager pm, AppVersion appVersion);

  /**
   * Saves target; invalid data and database failures arrive as the two declared exceptions,
   * ValidationException and PersistenceException.
   */
  void persist(AvailabilityCriteria target) throws ValidationException, PersistenceException;

  void persist(AvailabilityCriteria target, Connection con) throws ValidationException, PersistenceException;

  /**
   * Removes the criterion with this id; a missing id is reported through the declared
   * KeyNotFoundException.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static AvailabilityCriteriaDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts what the persister registry holds under TYPE; a different binding fails here with
      // ClassCastException.
      return (AvailabilityCriteriaDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
