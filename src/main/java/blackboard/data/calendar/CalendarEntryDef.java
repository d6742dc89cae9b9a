/*
 * Names the attribute keys under which CalendarEntry stores and reads its fields in its attribute
 * map; each accessor there passes one of these strings.
 */
package blackboard.data.calendar;

import blackboard.data.BbObjectDef;

/**
 * This interface declares constants of definition for the CalendarEntry
 */
public interface CalendarEntryDef extends BbObjectDef
{
  static final String COURSE_ID = "CourseId";
  static final String CREATOR_USER_ID = "CreatorUserId";
  static final String DESCRIPTION = "Description";
  static final String END_DATE = "EndDate";
  static final String START_DATE = "StartDate";
  static final String TITLE = "Title";
  static final String TYPE = "Type";
}
