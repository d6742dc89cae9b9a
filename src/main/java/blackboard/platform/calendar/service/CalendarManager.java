package blackboard.platform.calendar.service;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

public interface CalendarManager
{
  /**
   * Most methods take a start and end Calendar to bound the entries returned.
   */
  List<CalendarEntry> getAllEventsByUserId(Id userId, Calendar startDate, Calendar endDate);
  List<CalendarEntry> getEventsByCreatorUserId(Id userId, Calendar startDate, Calendar endDate);
  List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate);
  List<CalendarEntry> getCourseEvents(Calendar startDate, Calendar endDate);
  List<CalendarEntry> getEventsByUserIdAndCourseId(Id userId, Id courseId, Calendar startDate, Calendar endDate);
  List<CalendarEntry> getPersonalEventsByUserId(Id userId, Calendar startDate, Calendar endDate);
  List<CalendarEntry> getEventsByCourseId(Id courseId, Calendar startDate, Calendar endDate);
  
  /**
   * The batch-id lookups take no date range, unlike the methods above.
   */
  List<CalendarEntry> getEventsByCourseBatchId(String courseBatchId);
  List<CalendarEntry> getEventsByUserBatchId(String userBatchId);
}
