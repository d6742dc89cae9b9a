/*
 * Seeds a course-only navigation tool, and then a navigation item of a family, under a made-up
 * course id. It then reads them through the course loaders. The first test shows the tool with its
 * default label, then with the course's label and disabled flag after course settings are saved,
 * and absent for an organization. The second loads the course's items of one family through the
 * named query.
 */
package blackboard.persist.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tools offered in a course menu, with the course's own label and enabled flag, after
 * the course's settings are saved through CourseNavigationApplicationDbPersister; the course's
 * navigation items of a family through the named query core/navigation.
 */
public class CourseNavigationApplicationDbLoaderTest
{
  /**
   * Every persister and loader used here needs the started platform.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * This is a linear search by application name; it returns null when the tool is absent, which
   * the organization check relies on.
   */
  private static SimpleCourseNavigationApplication find(List<SimpleCourseNavigationApplication> apps, String name)
  {
    for (SimpleCourseNavigationApplication app : apps)
    {
      if (app.getApplicationName().equals(name))
      {
        return app;
      }
    }
    return null;
  }

  @Test
  public void courseSettingsOverrideTheToolDefaults() throws Exception
  {
    String name = "p4_tool_" + System.nanoTime();
    // The key falls from 700000 to 789999; a clock reading ending in 12345 gives 712345, so
    // different runs usually get different courses.
    Id courseId = Id.generateId(Course.DATA_TYPE, 700000 + (int) (System.currentTimeMillis() % 90000));
    NavigationApplication app = new NavigationApplication();
    app.setApplication(name);
    app.setLabel("Default label");
    // The enabled mask is COURSE only, which is why the ORG query further down does not list this
    // tool.
    app.setIsEnabledMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    NavigationItem entry = new NavigationItem();
    entry.setApplication(name);
    entry.setInternalHandle(name + "_entry");
    entry.setComponentType(NavigationItem.ComponentType.COURSE_ENTRY);
    // An entry item of type COURSE_ENTRY is saved for the tool alongside it.
    NavigationItemDbPersister.Default.getInstance().persist(entry);

    CourseNavigationApplicationDbLoader loader = CourseNavigationApplicationDbLoader.Default.getInstance();
    // The course has no settings yet, so the tool shows its default label.
    SimpleCourseNavigationApplication offered = find(loader.getSimpleCourseNavAppByTypeAndFilterForCourseMenu(
        courseId, NavigationApplicationDbLoader.Type.COURSE, NavigationApplicationDbLoader.Filter.BB, false), name);
    assertNotNull(offered);
    assertEquals("Default label", offered.getApplicationLabel());

    CourseNavigationApplication inCourse = new CourseNavigationApplication();
    inCourse.setCourseId(courseId);
    inCourse.setApplication(name);
    inCourse.setLabel("Course label");
    inCourse.setIsEnabled(false);
    // These course settings replace the tool's default label and enabled flag for this course
    // only.
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(inCourse);

    // The second lookup uses Filter.ALL rather than BB.
    offered = find(loader.getSimpleCourseNavAppByTypeAndFilterForCourseMenu(
        courseId, NavigationApplicationDbLoader.Type.COURSE, NavigationApplicationDbLoader.Filter.ALL, false), name);
    assertEquals("Course label", offered.getApplicationLabel());
    assertFalse(offered.isEnabled());
    // an organization does not offer a course-only tool
    assertNull(find(loader.getSimpleCourseNavAppByTypeAndFilterForCourseMenu(
        courseId, NavigationApplicationDbLoader.Type.ORG, NavigationApplicationDbLoader.Filter.ALL, false), name));
  }

  @Test
  public void courseItemsOfAFamilyLoadThroughTheNamedQuery() throws Exception
  {
    // The handle is unique per run, but the family is fixed, so the random course key keeps other
    // runs' rows out.
    String handle = "p4_item_" + System.nanoTime();
    Id courseId = Id.generateId(Course.DATA_TYPE, 700000 + (int) (System.currentTimeMillis() % 90000));
    NavigationItem item = new NavigationItem();
    item.setInternalHandle(handle);
    item.setFamily("p4_family");
    NavigationItemDbPersister.Default.getInstance().persist(item);
    CourseNavigationItem inCourse = new CourseNavigationItem();
    inCourse.setCourseId(courseId);
    inCourse.setInternalHandle(handle);
    inCourse.setIsEnabled(true);
    // The course row ties the item to the course by internal handle.
    CourseNavigationItemDbPersister.Default.getInstance().persist(inCourse);

    // The loader reads through the named query and should return only this course's single item in
    // the family.
    List<CourseNavigationItem> items = CourseNavigationItemDbLoader.Default.getInstance().loadByCourseIdAndFamily(courseId, "p4_family");
    assertEquals(1, items.size());
    assertEquals(handle, items.get(0).getInternalHandle());
  }
}
