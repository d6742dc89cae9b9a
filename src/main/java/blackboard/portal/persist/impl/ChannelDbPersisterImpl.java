/*
 * Saves a Channel by passing it, together with ChannelDbMap.MAP, to the base persister's
 * doPersist. The one-argument persist forwards to the two-argument one with a null connection.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Channel;
import blackboard.portal.persist.ChannelDbPersister;
import java.sql.Connection;

/**
 * Saves RSS channels.
 */
public class ChannelDbPersisterImpl extends NewBaseDbPersister<Channel> implements ChannelDbPersister
{
  public ChannelDbPersisterImpl()
  {
    // Passes false to the base class, as the other persisters in this package do.
    super(false);
  }

  public void persist(Channel target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Channel target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ChannelDbMap.MAP, target, con);
  }
}
