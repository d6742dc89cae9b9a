/*
 * Reads TrackingEvent rows through the query support in NewBaseDbLoader, using the shared
 * TrackingEventDbMap. Every lookup comes as a pair: the form without a Connection passes null, and
 * the other form builds a SimpleSelectQuery from the same map. That query adds one equality filter
 * per argument and sorts on TimeStamp. Filters name mapped properties such as "CourseId", not
 * columns such as course_pk1, so renaming a property in TrackingEventDbMap means changing these
 * strings as well.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;

import java.sql.Connection;
import java.util.List;

public class TrackingEventDbLoaderImpl extends NewBaseDbLoader<TrackingEvent> implements TrackingEventDbLoader
{
  public TrackingEvent loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Passing null leaves the choice of connection to the base loader; the two-argument form lets
    // a caller run inside its own connection.
    return loadById(id, null);
  }

  public TrackingEvent loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    // "id" is the property that TrackingEventDbMap maps to pk1.
    query.addWhere("id", id);
    query.addOrderBy("TimeStamp");

    // loadObject returns a single event, while the list methods below use loadList and return
    // every matching row.
    TrackingEvent event = super.loadObject(query, con);
    return event;
  }

  public List<TrackingEvent> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  public List<TrackingEvent> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    // "UserId" is matched against the user_pk1 column through the map, and the result comes back
    // in TimeStamp order.
    query.addWhere("UserId", userId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public List<TrackingEvent> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
                                                                        PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(contentId, null);
  }

  public List<TrackingEvent> loadByContentId(Id contentId, Connection con) throws KeyNotFoundException,
                                                                          PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("ContentId", contentId);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType) throws KeyNotFoundException,
                                                                          PersistenceException
  {
    return loadByEventType(eventType, null);
  }

  public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    // The enum value is turned into its event_type string by the DbBbEnumMapping bindings, so
    // LOGIN_ATTEMPT is compared against the text "LOGIN_ATTEMPT".
    query.addWhere("EventType", eventType);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }

  /**
   * load the most recent occuring event matching params
   */
  public TrackingEvent loadByUserCourseEventType(Id user_id, Id course_id, TrackingEvent.Type eventType)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserCourseEventType(user_id, course_id, eventType, null);
  }

  /**
   * load the most recent occuring event matching params
   */
  public TrackingEvent loadByUserCourseEventType(Id user_id, Id course_id, TrackingEvent.Type eventType,
      Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    // All three filters apply together, so a row matches only when course, user and event type are
    // all equal.
    query.addWhere("CourseId", course_id);
    query.addWhere("UserId", user_id);
    query.addWhere("EventType", eventType);
    // Sorting on TimeStamp with the false flag puts the most recent match first, which is the
    // event that loadObject then returns.
    query.addOrderBy("TimeStamp", false);

    TrackingEvent event = super.loadObject(query, con);
    return event;
  }

  public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByEventTypeAndInternalHandle(eventType, internalHandle, null);
  }

  public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String internalHandle,
                                                              Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TrackingEventDbMap.MAP);
    query.addWhere("EventType", eventType);
    // InternalHandle is compared as a string against the internal_handle column.
    query.addWhere("InternalHandle", internalHandle);
    query.addOrderBy("TimeStamp");

    List<TrackingEvent> events = super.loadList(query, con);
    return events;
  }
}
