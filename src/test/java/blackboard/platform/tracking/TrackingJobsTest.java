package blackboard.platform.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;
import blackboard.platform.tracking.service.SystemReportingServiceFactory;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Activity tracking from the program's start, with the installed setting (on): an event is
 * posted to the tracking service a few seconds after the start, and the flush task that tasks.xml
 * schedules stores it through activity_accumulator_cr.
 */
public class TrackingJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void postedEventIsFlushedToTheDatabase() throws Exception
  {
    // tracking as installed: on
    assertEquals("Y", SystemReportingServiceFactory.getInstance().getTrackingReportSettings().getTrackingStatus());

    // the task queue's first pass of bb.tracking.manager, seconds after the start, reads the
    // setting and opens the installation's queue
    Thread.sleep(4000);

    // Seconds modulo 800000 give ids from 100000 to 899999, a new course each second, so events of
    // earlier runs do not add to the count.
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    TrackingEvent event = new TrackingEvent();
    event.setType(TrackingEvent.Type.COURSE_ACCESS);
    event.setCourseId(courseId);
    event.setInternalHandle("gradebook");
    event.setSessionId(1);
    event.setTimestamp(Calendar.getInstance());
    // True means the event was taken by the tracking service; storing it is left to the flush
    // task.
    assertTrue(TrackingEventManagerFactory.getInstance().postTrackingEvent(event));

    List<TrackingEvent> stored = TrackingEventDbLoader.Default.getInstance().loadByCourseId(courseId);
    // Polls up to 50 times at 100 ms, about five seconds, for the flush task to store the event.
    for (int wait = 0; wait < 50 && stored.isEmpty(); wait++)
    {
      Thread.sleep(100);
      stored = TrackingEventDbLoader.Default.getInstance().loadByCourseId(courseId);
    }
    // Exactly one row: the event is stored once, not once per flush pass.
    assertEquals(1, stored.size());
    assertEquals("gradebook", stored.get(0).getInternalHandle());
  }
}
