package blackboard.data.navigation;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu style of a course. A course with no style of its own takes the system default
 * (list view, both allowed), which is then kept in the course registry; a style the course sets
 * is used from then on.
 */
public class CourseMenuTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void courseKeepsTheDefaultStyleUntilItSetsItsOwn() throws Exception
  {
    Course course = new Course();
    // A new key on each run, so the course has no menu style entry yet.
    course.setId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    assertEquals(CourseMenu.MenuStyle.LIST_VIEW_ALLOW_BOTH, new CourseMenu(course).getMenuStyle());
    // Reading the style stored the default under the course as "both-summary".
    assertEquals("both-summary", CourseRegistryUtil.getString(course.getId(), CourseMenu._keyMenuStyle, null));

    // A style set by the course replaces the stored default; "map" is read back as FOLDER_VIEW.
    CourseRegistryUtil.setString(course.getId(), CourseMenu._keyMenuStyle, "map");
    assertEquals(CourseMenu.MenuStyle.FOLDER_VIEW, new CourseMenu(course).getMenuStyle());
  }
}
