/*
 * Describes how CalendarEntry objects map onto the calendar table, column by column, in one shared
 * map that the database persister hands to its save and delete queries. All mappings are
 * registered in a static block when the class loads, so MAP is complete before any caller reads
 * it.
 */
package blackboard.persist.calendar.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CalendarEntryDbMap
{

  /**
   * The persister builds both its save and its delete queries from this map, so adding or changing
   * a mapping here changes both.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(CalendarEntry.class, "calendar");

  static 
  {
    MAP.addMapping(new DbIdMapping("id", CalendarEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE,
        DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping("CreatorUserId", User.DATA_TYPE, "users_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The event_type column holds one letter per Type: PERSONAL is stored as P, COURSE as C and
    // INSTITUTION as I, so a new Type value needs its own bind call here.
    DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "event_type", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false);
    mapping.bind(CalendarEntry.Type.PERSONAL, "P");
    mapping.bind(CalendarEntry.Type.COURSE, "C");
    mapping.bind(CalendarEntry.Type.INSTITUTION, "I");
    mapping.setDefault(CalendarEntry.Type.DEFAULT);
    MAP.addMapping(mapping);
    MAP.addMapping(new DbStringMapping("Title", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));
    MAP.addMapping(new DbFormattedTextClobMapping("Description", "message", "text_format_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }

  public CalendarEntryDbMap()
  {
  }

}
