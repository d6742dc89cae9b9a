package blackboard.persist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.persist.course.impl.CourseAvailableEventManager;
import blackboard.persist.course.impl.NautilusCourseAvailableModule;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

/**
 * The course-available hook. CourseAvailableEventManager calls the handlers of the extension point
 * blackboard.platform.courseAvailableEventHandler (declared in platform-module.xml), where
 * NautilusCourseAvailableModule is registered (users-courses-security-module.xml): a new available
 * course gets its "course available" notification, and the course made unavailable loses it.
 * Notifications are added only while the admin setting notification_enabled is on (off by default),
 * so the test turns it on itself rather than rely on a notification test run before it.
 */
public class CourseAvailableHookTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // The admin setting is turned on here, since notifications are added only while it is on and
    // it is off by default.
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED.getName(), "true",
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
  }

  @Test
  public void availableCourseNotification() throws Exception
  {
    Course course = new Course();
    // A per-run course id, so each run makes a new course and a new source id.
    course.setCourseId("P3-AVAIL-" + System.nanoTime());
    course.setTitle("Available course");
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    SourceId sourceId = new SourceId(null, course.getId(), NautilusCourseAvailableModule.COURSE_AVAILABLE_SOURCE_TYPE,
        NautilusCourseAvailableModule.COURSE_AVAILABLE_EVENT);

    // The second argument is the course as it was before; null here, as for a new course.
    CourseAvailableEventManager.registerCourseAvailable(course, null);
    assertEquals("Available course", DiscoveryManagerFactory.getInstance().getNotification(sourceId).getTitle());
    // its link opens the course in the tab group of the seeded courses tab
    assertTrue(new NautilusCourseAvailableModule().getSourceUrl(sourceId, course.getId(), null)
        .startsWith("/webapps/portal/frameset.jsp?tab_tab_group_id=_"));

    // A fresh copy is loaded, so the changed course differs from course, which is passed as the
    // earlier state.
    Course closed = CourseDbLoader.Default.getInstance().loadById(course.getId());
    closed.setIsAvailable(false);
    CourseAvailableEventManager.registerCourseAvailable(closed, course);
    // Once the course is unavailable, the notification under the same source id is removed.
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(sourceId));
    // The course row is deleted so the run leaves no available course behind.
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }
}
