/*
 * Contract for writing a TrackingEvent to the database, either on a connection the persister
 * chooses or on one the caller supplies. Default is the DbPersisterFactory keyed by TYPE.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.tracking.data.TrackingEvent;

import java.sql.Connection;

public interface TrackingEventDbPersister extends Persister
{
  public static final String TYPE = "TrackingEventDbPersister";
  public static final DbPersisterFactory<TrackingEventDbPersister> Default =
    DbPersisterFactory.newInstance(TrackingEventDbPersister.class, TYPE);

  public abstract void persist(TrackingEvent trackingEvent)
    throws ValidationException, PersistenceException;

  /**
   * Takes a caller-supplied connection, so the write runs on that connection instead of one the
   * persister chooses.
   */
  public abstract void persist(TrackingEvent trackingEvent, Connection connection)
    throws ValidationException, PersistenceException;
}
