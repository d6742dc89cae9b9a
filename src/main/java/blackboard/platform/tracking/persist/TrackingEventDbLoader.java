/*
 * Declares database lookups of TrackingEvent by id, user, course, content, event type, event type
 * together with internal handle, and the user, course and event type combination. Each lookup
 * comes in a pair: one form without a Connection and one that runs on a connection the caller
 * passes in. Lookups by id and by the user, course and type combination return a single event, and
 * the others return lists. Default is the DbLoaderFactory through which callers get the
 * implementation registered under TYPE.
 */
package blackboard.platform.tracking.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.tracking.data.TrackingEvent;

import java.sql.Connection;
import java.util.List;

public abstract interface TrackingEventDbLoader extends Loader
{
  public static final String TYPE = "TrackingEventDbLoader";
  public static final DbLoaderFactory<TrackingEventDbLoader> Default =
    DbLoaderFactory.newInstance(TrackingEventDbLoader.class, TYPE);

  public abstract TrackingEvent loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract TrackingEvent loadById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByUserId(Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByUserId(Id userId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByCourseId(Id courseId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByContentId(Id contentId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByContentId(Id contentId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Filters on two attributes at once, the EventType and the InternalHandle string that
   * TrackingEvent stores.
   */
  public abstract List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single event rather than a list. In this pair the Connection overload is declared
   * first, unlike the other pairs.
   */
  public abstract TrackingEvent loadByUserCourseEventType(Id userId, Id courseId, TrackingEvent.Type eventType, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public abstract TrackingEvent loadByUserCourseEventType(Id userId, Id courseId, TrackingEvent.Type eventType)
    throws KeyNotFoundException, PersistenceException;
}
