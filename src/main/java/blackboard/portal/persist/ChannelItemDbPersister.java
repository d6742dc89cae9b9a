/*
 * Declares saving RSS channel items and deleting them, either one at a time by item id or all at
 * once by the id of their channel. Each of these has a form with and a form without a
 * caller-supplied Connection, and Default.getInstance returns the persister the manager gives for
 * TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ChannelItem;
import java.sql.Connection;

/**
 * Saves and deletes the items of RSS channels.
 */
public interface ChannelItemDbPersister extends Persister
{
  public static final String TYPE = "ChannelItemDbPersister";

  void persist(ChannelItem target) throws ValidationException, PersistenceException;
  void persist(ChannelItem target, Connection con) throws ValidationException, PersistenceException;
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The id here is the channel's id, not an item's; the signature matches deleteById, so passing
   * the wrong kind of id compiles without complaint. KeyNotFoundException is declared here as it
   * is for the single deletes.
   */
  void deleteByChannelId(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ChannelItemDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelItemDbPersister) pm.getPersister(TYPE);
    }
  }
}
