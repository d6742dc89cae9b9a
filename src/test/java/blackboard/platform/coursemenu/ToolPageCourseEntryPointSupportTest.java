/*
 * Builds a tool application with a course-entry navigation item, and a course menu entry of type
 * APPLICATION that shares the item's internal handle, plus a sub-header entry in the same course.
 * The test asks ToolPageCourseEntryPointSupport whether the tool page is the course entry point,
 * first while the sub-header is the entry point (false) and then after the tool's entry becomes it
 * (true). The course comes from a proxy Context that answers only getCourseId.
 */
package blackboard.platform.coursemenu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.Context;
import blackboard.platform.coursemenu.impl.ToolPageCourseEntryPointSupport;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A tool page is the course's entry point when the course menu entry of the tool is the
 * entry point of the context's course.
 */
public class ToolPageCourseEntryPointSupportTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void toolPageIsEntryPointOnlyWhenItsMenuEntryIs() throws Exception
  {
    String name = "p4_entry_" + System.nanoTime();
    NavigationApplication app = new NavigationApplication();
    app.setApplication(name);
    app.setLabel("Tool");
    app.setIsEnabledMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    NavigationItem entry = new NavigationItem();
    entry.setApplication(name);
    entry.setInternalHandle(name + "_entry");
    // The item is marked as a course navigation item and a course-entry component; the control
    // created below is looked up by its handle.
    entry.setNavigationType(NavigationItem.NavigationType.COURSE);
    entry.setComponentType(NavigationItem.ComponentType.COURSE_ENTRY);
    NavigationItemDbPersister.Default.getInstance().persist(entry);

    final Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setLabel("Tool");
    toc.setTargetType(CourseToc.Target.APPLICATION);
    // The shared internal handle is the only thing tying this menu row to the navigation item.
    toc.setInternalHandle(name + "_entry");
    toc.setIsEnabled(true);
    // Persisted directly, so toc.getId() is set before it is made the entry point below.
    CourseTocDbPersister.Default.getInstance().persist(toc);
    CourseToc other = CourseTocManagerFactory.getInstance().createSubHeader(courseId, "Other");

    // Every Context method except getCourseId returns null. A method with a primitive return type
    // would then throw NullPointerException when unboxed, so the support can only rely on
    // getCourseId here.
    Context context = (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
        (proxy, method, args) -> "getCourseId".equals(method.getName()) ? courseId : null);
    NavigationItemControl control = NavigationItemControl.createInstance(name + "_entry");
    CourseEntryPointSupport support = new ToolPageCourseEntryPointSupport();

    // Setting the sub-header first makes sure the tool entry is not the entry point when the first
    // check runs.
    CourseTocManagerFactory.getInstance().updateCourseEntryPoint(courseId, other.getId());
    assertFalse(support.isCourseEntryPoint(null, control, context));
    CourseTocManagerFactory.getInstance().updateCourseEntryPoint(courseId, toc.getId());
    assertTrue(support.isCourseEntryPoint(null, control, context));
  }
}
