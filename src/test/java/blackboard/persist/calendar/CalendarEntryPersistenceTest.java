/*
 * Checks calendar entries that are saved and removed through the default persister and read by
 * course or by creator, with and without a date window. Fixed course and user ids are reused
 * across runs, so each test first deletes entries left by an earlier run and removes its own at
 * the end. The entry helper builds a one-hour course entry that starts a given number of days from
 * now. The user test turns these entries into personal ones.
 */
package blackboard.persist.calendar;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.base.FormattedText;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

/**
 * Course calendar entries through the bound persister (calendar_cr / calendar_rm) and loader: a
 * date window keeps only the entries that overlap it.
 */
public class CalendarEntryPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void courseEntriesInWindow() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 990005);
    CalendarEntryDbLoader loader = CalendarEntryDbLoader.Default.getInstance();
    CalendarEntryDbPersister persister = CalendarEntryDbPersister.Default.getInstance();
    // Clears entries a failed run may have left under this fixed course id, so the counts below
    // start from zero.
    for (CalendarEntry old : loader.loadByCourseId(courseId))
    {
      persister.deleteById(old.getId());
    }
    CalendarEntry soon = entry(courseId, "Quiz", 1);
    CalendarEntry later = entry(courseId, "Final", 40);
    persister.persist(soon);
    persister.persist(later);
    assertEquals("Final", loader.loadById(later.getId()).getTitle());

    Calendar from = Calendar.getInstance();
    Calendar to = Calendar.getInstance();
    to.add(Calendar.DATE, 7);
    // The window runs from now to seven days ahead. Quiz starts in one day and falls inside it,
    // Final starts in forty and falls outside, which leaves one entry.
    List<CalendarEntry> week = loader.loadByCourseId(courseId, from, to);
    assertEquals(1, week.size());
    assertEquals("Quiz", week.get(0).getTitle());

    persister.deleteById(soon.getId());
    persister.deleteById(later.getId());
    assertEquals(0, loader.loadByCourseId(courseId).size());
  }

  @Test
  public void userEntriesFromStartDate() throws Exception
  {
    Id userId = Id.generateId(User.DATA_TYPE, 990006);
    CalendarEntryDbLoader loader = CalendarEntryDbLoader.Default.getInstance();
    CalendarEntryDbPersister persister = CalendarEntryDbPersister.Default.getInstance();
    for (CalendarEntry old : loader.loadByUserId(userId))
    {
      // The user load may return entries this user did not create, so only entries created by user
      // 990006 are deleted here and counted below.
      if (userId.equals(old.getCreatorUserId()))
        persister.deleteById(old.getId());
    }
    CalendarEntry past = entry(null, "Lecture", -10);
    CalendarEntry future = entry(null, "Exam", 10);
    for (CalendarEntry e : new CalendarEntry[] { past, future })
    {
      e.setType(CalendarEntry.Type.PERSONAL);
      e.setCreatorUserId(userId);
      persister.persist(e);
    }

    List<String> titles = new ArrayList<String>();
    // A null end leaves the window open after now. Lecture started ten days ago and ended an hour
    // later, so only Exam, ten days ahead, remains.
    for (CalendarEntry e : loader.loadByUserId(userId, Calendar.getInstance(), null))
    {
      if (userId.equals(e.getCreatorUserId()))
        titles.add(e.getTitle());
    }
    assertEquals(Arrays.asList("Exam"), titles);

    persister.deleteById(past.getId());
    persister.deleteById(future.getId());
  }

  private static CalendarEntry entry(Id courseId, String title, int inDays) throws Exception
  {
    CalendarEntry e = new CalendarEntry();
    e.setType(CalendarEntry.Type.COURSE);
    e.setCourseId(courseId);
    // This creator is used as is by the course test and replaced by the user test.
    e.setCreatorUserId(Id.generateId(User.DATA_TYPE, 990005));
    e.setTitle(title);
    e.setDescription(new FormattedText("", FormattedText.Type.PLAIN_TEXT));
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DATE, inDays);
    // The end is cloned from the start, so adding the hour does not move the start as well.
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.HOUR_OF_DAY, 1);
    e.setStartDate(start);
    e.setEndDate(end);
    return e;
  }
}
