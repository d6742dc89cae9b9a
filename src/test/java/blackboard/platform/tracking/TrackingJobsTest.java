package blackboard.platform.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;
import blackboard.platform.tracking.service.SystemReportingServiceFactory;
import blackboard.platform.tracking.service.TrackingReportSetting;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Activity tracking from the program's start: the tracking setting is switched on, an event is
 * posted to the tracking service, and the flush task stores it through activity_accumulator_cr.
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
    TrackingReportSetting setting = SystemReportingServiceFactory.getInstance().getTrackingReportSettings();
    setting.setTrackingStatus("Y");
    SystemReportingServiceFactory.getInstance().saveTrackingReportSettings(setting);
    assertEquals("Y", SystemReportingServiceFactory.getInstance().getTrackingReportSettings().getTrackingStatus());

    // the first pass reads the setting and opens the installation's queue
    new TrackingManagerTask().run();

    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    TrackingEvent event = new TrackingEvent();
    event.setType(TrackingEvent.Type.COURSE_ACCESS);
    event.setCourseId(courseId);
    event.setInternalHandle("gradebook");
    event.setSessionId(1);
    event.setTimestamp(Calendar.getInstance());
    assertTrue(TrackingEventManagerFactory.getInstance().postTrackingEvent(event));

    new TrackingManagerTask().run();
    List<TrackingEvent> stored = TrackingEventDbLoader.Default.getInstance().loadByCourseId(courseId);
    assertEquals(1, stored.size());
    assertEquals("gradebook", stored.get(0).getInternalHandle());
  }
}
