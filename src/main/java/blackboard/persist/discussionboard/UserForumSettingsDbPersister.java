/*
 * Declares saving and deleting per-user forum settings, each with or without a caller-supplied
 * Connection. Default.getInstance retrieves the implementation registered under a key equal to
 * TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public abstract interface UserForumSettingsDbPersister extends Persister
{
  public static final String TYPE = "UserForumSettingsDbPersister";

  public abstract void persist(UserForumSettings settings)
    throws ValidationException, PersistenceException;

  public abstract void persist(UserForumSettings settings, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static UserForumSettingsDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses getPersister, and the cast fails with ClassCastException if the registered object is
      // not a UserForumSettingsDbPersister.
      return (UserForumSettingsDbPersister)bbPM.getPersister("UserForumSettingsDbPersister");
    }
  }
}
