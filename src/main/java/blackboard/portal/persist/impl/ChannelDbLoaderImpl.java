/*
 * Loads Channel rows by building SimpleSelectQuery objects on ChannelDbMap.MAP and passing them to
 * the NewBaseDbLoader base, using loadObject for single-row lookups and loadList for all rows.
 * One-argument methods delegate to their Connection forms with null, and heavyLoadByExtRef always
 * runs with a null Connection.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.Channel;
import blackboard.portal.persist.ChannelDbLoader;
import java.sql.Connection;
import java.util.List;

/**
 * Loads RSS channels.
 */
public class ChannelDbLoaderImpl extends NewBaseDbLoader<Channel> implements ChannelDbLoader
{
  public Channel loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Channel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * The channel of an ext ref (a plug-in's channel); a channel has nothing more to load.
   */
  public Channel heavyLoadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelDbMap.MAP);
    // ExtRef must be the property name registered in ChannelDbMap, which supplies the column this
    // filters on.
    query.addWhere("ExtRef", extRef);
    return super.loadObject(query, null);
  }

  public List<Channel> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  public List<Channel> loadAll(Connection con) throws PersistenceException
  {
    // No where clause is added, so the query covers the whole table the map names.
    return super.loadList(new SimpleSelectQuery(ChannelDbMap.MAP), con);
  }
}
