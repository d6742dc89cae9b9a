/*
 * Declares how TrackingEvent properties map to columns of the activity_accumulator table. The
 * loader and persister in this package both use the single shared MAP. It is filled in a static
 * initializer, which the JVM runs before any outside access to MAP completes, so callers always
 * see every mapping.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.tracking.data.TrackingEvent;

public class TrackingEventDbMap
{
  /**
   * Property names registered here are the strings that TrackingEventDbLoaderImpl passes to
   * addWhere and addOrderBy.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(TrackingEvent.class, "activity_accumulator");

  static
  {
    // Unlike the other mappings, id is registered with OUTPUT and NONE and the true flag; all the
    // other columns use INPUT, INPUT and false.
    MAP.addMapping(new DbIdMapping("id", TrackingEvent.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "content_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "course_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "user_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forum_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "group_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("EventData", "data", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbClobMapping("Messages", "messages", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbIntegerMapping("Status", "status", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("SessionId", "session_id", Use.INPUT, Use.INPUT, false));

    // TimeStamp is the property that every loader query sorts on.
    MAP.addMapping(new DbCalendarMapping("TimeStamp", "timestamp", Use.INPUT, Use.INPUT, false));

    // The event type is stored as text in event_type, and each enum constant is bound below to the
    // string that represents it.
    DbBbEnumMapping mapping = new DbBbEnumMapping("EventType", "event_type", Use.INPUT, Use.INPUT, false);

    // Any Type constant passed to loadByEventType or the persister needs a binding here, because
    // this table is what converts between constants and stored strings.
    mapping.bind(TrackingEvent.Type.CONTENT_ACCESS, "CONTENT_ACCESS");
    mapping.bind(TrackingEvent.Type.COURSE_ACCESS, "COURSE_ACCESS");
    mapping.bind(TrackingEvent.Type.LOGIN_ATTEMPT, "LOGIN_ATTEMPT");
    mapping.bind(TrackingEvent.Type.LOGOUT, "LOGOUT");
    mapping.bind(TrackingEvent.Type.MODULE_ACCESS, "MODULE_ACCESS");
    mapping.bind(TrackingEvent.Type.PAGE_ACCESS, "PAGE_ACCESS");
    mapping.bind(TrackingEvent.Type.SESSION_INIT, "SESSION_INIT");
    mapping.bind(TrackingEvent.Type.SESSION_TIMEOUT, "SESSION_TIMEOUT");
    mapping.bind(TrackingEvent.Type.TAB_ACCESS, "TAB_ACCESS");
    mapping.bind(TrackingEvent.Type.STORED_PROCEDURE, "STORED_PROCEDURE");
    mapping.bind(TrackingEvent.Type.SCHEDULED_TASK, "SCHEDULED_TASK");
    mapping.bind(TrackingEvent.Type.COMMAND_LINE_TOOL, "COMMAND_LINE_TOOL");

    // PAGE_ACCESS is registered as the mapping's default type.
    mapping.setDefault(TrackingEvent.Type.PAGE_ACCESS);

    // The mapping is registered only after all bindings and the default are set, so it is complete
    // when it joins MAP.
    MAP.addMapping(mapping);

  };
}
