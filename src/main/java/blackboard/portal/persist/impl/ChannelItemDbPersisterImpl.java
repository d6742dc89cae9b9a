/*
 * Saves and deletes ChannelItem rows through the shared ChannelItemDbMap.MAP mapping, on top of
 * NewBaseDbPersister. Each one-argument method forwards to its two-argument form with a null
 * Connection. Deletes build a DeleteProcedureQuery from the same map and bind either the item's
 * own id or the id of its owning channel.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.persist.ChannelItemDbPersister;

import java.sql.Connection;

public class ChannelItemDbPersisterImpl extends NewBaseDbPersister<ChannelItem> implements ChannelItemDbPersister
{
  @Override
  public void persist(ChannelItem target) throws ValidationException, PersistenceException
  {
    this.persist(target, (Connection)null);
  }

  @Override
  public void persist(ChannelItem target, Connection con) throws ValidationException, PersistenceException
  {
    // doPersist receives the map, so the columns written and the id handling follow the mappings
    // in ChannelItemDbMap.
    super.doPersist(ChannelItemDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, (Connection)null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ChannelItemDbMap.MAP);
    // The parameter name must match a property name registered in ChannelItemDbMap.MAP, here the
    // one mapped to pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
  
  @Override
  public void deleteByChannelId(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByChannelId(id, (Connection)null);
  }

  @Override
  public void deleteByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ChannelItemDbMap.MAP);
    // Same delete query as deleteById, but keyed by the ChannelId property, which ChannelItemDbMap
    // maps to channel_pk1.
    query.addParameter("ChannelId", id);
    super.runQuery(query, con);
  }
  
}
