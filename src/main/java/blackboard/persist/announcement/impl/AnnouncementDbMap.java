/*
 * Registers how each Announcement property is stored in the "announcements" table, all inside a
 * static block that fills one shared map when the class loads. Both persister classes hand MAP to
 * the base persistence query helpers, so a property must be registered here before those helpers
 * can read or write its column. The order of addMapping calls is the order the map receives them.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AnnouncementDbMap
{
  /**
   * The one map shared by every caller. It is complete only after the static block below has run,
   * which Java guarantees before MAP is first read from outside this class.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(Announcement.class, "announcements");
  
  static
  {
    // The primary key is the only mapping registered with OUTPUT and NONE uses, and the only one
    // whose trailing flag is true. Every other mapping here uses INPUT for both.
    MAP.addMapping(new DbIdMapping("id", Announcement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CreatorUserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbCalendarMapping("RestrictionStartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("RestrictionEndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsPermanent", "permanent_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Body is stored in two columns: the text goes to "announcement" and its format type goes to
    // "text_format_type".
    MAP.addMapping(new DbFormattedTextClobMapping("Body", "announcement", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbPositionMapping("OrderNum", "order_num", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TitleColor", "subject_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Only COURSE and SYSTEM get column codes ("C" and "S"). Type.DEFAULT is registered through
    // setDefault rather than bind, and the enum mapping is added to MAP only after all three
    // calls.
    DbBbEnumMapping enumMapping = new DbBbEnumMapping("Type", "announcement_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    enumMapping.bind(Announcement.Type.COURSE, "C");
    enumMapping.bind(Announcement.Type.SYSTEM, "S");
    enumMapping.setDefault(Announcement.Type.DEFAULT);
    MAP.addMapping(enumMapping);
    MAP.addMapping(new DbBooleanMapping("ShowOnLogin", "show_on_login", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowOnCourses", "show_on_courses", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("PushNotify", "push_notify", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastSmsSentDate", "last_sms_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastTextToVoiceMsgSentDate", "last_t2v_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
