/*
 * Stores TrackingEvent objects through NewBaseDbPersister and the shared TrackingEventDbMap, after
 * first checking a "TrackingEvent"/"persist" permission.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbPersister;

import java.sql.Connection;

public class TrackingEventDbPersisterImpl extends NewBaseDbPersister<TrackingEvent> implements
    TrackingEventDbPersister
{

  /**
   * Built once per persister, this permission is checked on every save.
   */
  private final PersistPermission _persistPermission = new PersistPermission("TrackingEvent", "persist");

  public void persist(TrackingEvent trackingEvent) throws ValidationException, PersistenceException
  {
    persist(trackingEvent, null);
  }

  public void persist(TrackingEvent trackingEvent, Connection con) throws ValidationException, PersistenceException
  {
    // The permission check runs before doPersist, so if it throws, nothing is written.
    SecurityUtil.checkPermission(_persistPermission);

    super.doPersist(TrackingEventDbMap.MAP, trackingEvent, con);
  }
}
