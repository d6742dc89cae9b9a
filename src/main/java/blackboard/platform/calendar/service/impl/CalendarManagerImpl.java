/*
 * Implements CalendarManager by getting the default CalendarEntryDbLoader on each call and
 * forwarding to one of its load methods. The date-ranged methods pass their start and end
 * Calendars on unchanged. The two batch-uid methods first resolve a Course or User through that
 * type's own loader, then load entries by the record's id with no dates. Every checked
 * PersistenceException is rethrown wrapped in a RuntimeException, so callers handle no checked
 * exceptions.
 */
package blackboard.platform.calendar.service.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.calendar.service.CalendarManager;

import java.util.Calendar;
import java.util.List;

public class CalendarManagerImpl implements CalendarManager {

  @Override
  public List<CalendarEntry> getAllEventsByUserId(Id userId, Calendar startDate, Calendar endDate) {
    try {
      // The loader is looked up inside each method rather than kept in a field, so the class holds
      // no state between calls.
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByUserId(userId, startDate, endDate);
    } catch (PersistenceException e) {
      // The PersistenceException is kept as the cause, so callers can still reach the database
      // error.
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public List<CalendarEntry> getEventsByCreatorUserId(Id userId, Calendar startDate, Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByCreatorUserId(userId, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getInstitutionEvents(Calendar startDate, Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // Institution and course listings differ only in the CalendarEntry.Type passed here. Neither
      // one filters by user.
      return calendarDbLoader.loadByType(CalendarEntry.Type.INSTITUTION, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getCourseEvents(Calendar startDate, Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByType(CalendarEntry.Type.COURSE, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getPersonalEventsByUserId(Id userId, Calendar startDate, Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // Delegates to a personal-entry loader, separate from loadByUserId used by
      // getAllEventsByUserId.
      return calendarDbLoader.loadPersonalByUserId(userId, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getEventsByCourseId(Id courseId, Calendar startDate, Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      return calendarDbLoader.loadByCourseId(courseId, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getEventsByUserIdAndCourseId(Id userId, Id courseId, Calendar startDate,
      Calendar endDate) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // The loader takes the course id before the user id, the reverse of this method's parameter
      // order, so the two are swapped here.
      return calendarDbLoader.loadByCourseIdAndUserId(courseId, userId, startDate, endDate);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<CalendarEntry> getEventsByCourseBatchId(String courseBatchId) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // The batch uid must first become a Course so its Id can be passed on. A failure in this
      // lookup is wrapped like any other PersistenceException.
      Course course = CourseDbLoader.Default.getInstance().loadByBatchUid(courseBatchId);
      // Unlike the ranged methods, this overload receives no start or end date.
      return calendarDbLoader.loadByCourseId(course.getId());
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }

  }

  @Override
  public List<CalendarEntry> getEventsByUserBatchId(String userBatchId) {
    try {
      CalendarEntryDbLoader calendarDbLoader = CalendarEntryDbLoader.Default.getInstance();
      // Mirrors the course variant: the batch uid is resolved to a User before its entries are
      // loaded.
      User user = UserDbLoader.Default.getInstance().loadByBatchUid(userBatchId);
      // Uses the undated loadByUserId overload, so no time window applies.
      return calendarDbLoader.loadByUserId(user.getId());
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }
}
