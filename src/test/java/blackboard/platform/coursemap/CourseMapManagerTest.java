/*
 * Persists course-menu entries directly and checks that the course map manager turns them into map
 * items. It then checks that the manager keeps serving the same list after a new entry is stored,
 * until invalidateCache is called for that course. The order of steps matters: the third entry is
 * added after the first getItems call, so the count can only rise to three once the cache is
 * invalidated.
 */
package blackboard.platform.coursemap;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The course map built from the course menu, kept in the course map cache until the course
 * is invalidated.
 */
public class CourseMapManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static void addEntry(Id courseId, CourseToc.Target target, String label) throws Exception
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(target);
    toc.setLabel(label);
    toc.setUrl("http://localhost/" + label);
    toc.setLaunchInNewWindow(true);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);
  }

  @Test
  public void menuEntriesAreMappedAndCachedUntilInvalidated() throws Exception
  {
    Course course = new Course();
    // The Course is never persisted; only its id, 600000 plus the milliseconds modulo 90000,
    // reaches the menu rows and the manager.
    course.setId(Id.generateId(Course.DATA_TYPE, 600000 + (int) (System.currentTimeMillis() % 90000)));
    addEntry(course.getId(), CourseToc.Target.URL, "library");
    addEntry(course.getId(), CourseToc.Target.DIVIDER, "divider");

    CourseMapManager mgr = CourseMapManagerFactory.getInstance();
    List<MapItem> items = mgr.getItems(null, course, null, null, false);
    // One URL entry and one divider are both expected as map items, in the order they were stored.
    assertEquals(2, items.size());
    assertEquals("http://localhost/library", ((CourseTocItem) items.get(0)).getHref());

    addEntry(course.getId(), CourseToc.Target.SUBHEADER, "more");
    // The sub-header is already stored, but the count stays at two because the map comes from the
    // cache.
    assertEquals(2, mgr.getItems(null, course, null, null, false).size());
    mgr.invalidateCache(course.getId());
    assertEquals(3, mgr.getItems(null, course, null, null, false).size());
  }
}
