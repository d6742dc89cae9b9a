package blackboard.persist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.persist.course.impl.CourseAvailableEventManager;
import blackboard.persist.course.impl.NautilusCourseAvailableModule;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;

/**
 * P3-28: the course-available hook. CourseAvailableEventManager calls the handlers of the extension
 * point blackboard.platform.courseAvailableEventHandler, which the shipped extension modules do not
 * declare (it belongs to the blackboard.platform module of platform-module.xml): with no handler the
 * event does nothing. The handler the code has for it, NautilusCourseAvailableModule, is then called
 * as the manager calls it: a new available course gets its "course available" notification, and the
 * course made unavailable loses it.
 */
public class CourseAvailableHookTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void availableCourseNotification() throws Exception
  {
    assertTrue(ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseAvailableEventHandler").isEmpty());
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P3-AVAIL-" + run);
    course.setTitle("Available course");
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    CourseAvailableEventManager.registerCourseAvailable(course, null);
    SourceId sourceId = new SourceId(null, course.getId(), NautilusCourseAvailableModule.COURSE_AVAILABLE_SOURCE_TYPE,
        NautilusCourseAvailableModule.COURSE_AVAILABLE_EVENT);
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(sourceId));

    NautilusCourseAvailableModule handler = new NautilusCourseAvailableModule();
    handler.courseAvailabilityUpdated(course, null);
    assertEquals("Available course", DiscoveryManagerFactory.getInstance().getNotification(sourceId).getTitle());

    Course closed = CourseDbLoader.Default.getInstance().loadById(course.getId());
    closed.setIsAvailable(false);
    handler.courseAvailabilityUpdated(closed, course);
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(sourceId));
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }
}
