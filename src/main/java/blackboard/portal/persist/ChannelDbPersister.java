/*
 * Declares saving of RSS channels, either alone or on the caller's Connection, and fetches the
 * implementation by TYPE through Default.getInstance.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Channel;
import java.sql.Connection;

/**
 * Saves RSS channels.
 */
public interface ChannelDbPersister extends Persister
{
  public static final String TYPE = "ChannelDbPersister";

  /**
   * Only saving is declared, with no delete in this interface; a failed validation surfaces as
   * ValidationException.
   */
  void persist(Channel target) throws ValidationException, PersistenceException;
  void persist(Channel target, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    /**
     * Each call goes through PersistenceServiceFactory to the database persistence manager and
     * casts what it returns for TYPE.
     */
    public static ChannelDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelDbPersister) pm.getPersister(TYPE);
    }
  }
}
