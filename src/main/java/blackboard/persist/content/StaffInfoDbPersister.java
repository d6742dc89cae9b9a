/*
 * Declares saving and deleting of staff information items, each with and without a connection, and
 * an init that takes the persistence manager and application version. Default returns the
 * persister registered under TYPE.
 */
package blackboard.persist.content;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface StaffInfoDbPersister extends Persister
{
  public static final String TYPE = "StaffInfoDbPersister";

  void init(BbPersistenceManager pm, AppVersion appVersion);

  /**
   * Saving can fail with ValidationException as well as with PersistenceException.
   */
  void persist(StaffInfo staffInfo) throws ValidationException, PersistenceException;

  void persist(StaffInfo staffInfo, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static StaffInfoDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up by TYPE from the database persistence manager on every call, then cast.
      return (StaffInfoDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
