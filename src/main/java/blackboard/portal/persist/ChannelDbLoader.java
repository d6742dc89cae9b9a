/*
 * Declares the lookups for RSS channels: by id, in heavy form by external reference, or all of
 * them. Default.getInstance returns the loader the persistence manager gives for TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Channel;
import java.sql.Connection;
import java.util.List;

/**
 * Loads RSS channels.
 */
public interface ChannelDbLoader extends Loader
{
  public static final String TYPE = "ChannelDbLoader";

  Channel loadById(Id id) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only lookup by external reference, it exists only in heavy form with no Connection
   * overload, and a missing reference is declared as KeyNotFoundException.
   */
  Channel heavyLoadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  List<Channel> loadAll() throws PersistenceException;
  List<Channel> loadAll(Connection con) throws PersistenceException;

  public static final class Default
  {
    public static ChannelDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelDbLoader) pm.getLoader(TYPE);
    }
  }
}
