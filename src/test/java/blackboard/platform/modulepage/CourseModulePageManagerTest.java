package blackboard.platform.modulepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.LayoutFamily;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A module page behind a course menu entry, through CourseModulePageManagerFactory. Its
 * module tab comes with a layout family (made with the tab), which the page turns into two
 * columns; the page is found again by its menu entry, and deleting it removes the tab.
 */
public class CourseModulePageManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void pageOfAMenuEntryHasATwoColumnTab() throws Exception
  {
    CourseToc toc = new CourseToc();
    // This course id is generated, not stored, and it changes with nanoTime. For example,
    // 123456789 % 90000 = 66789 gives 166789.
    toc.setCourseId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    toc.setLabel("Home");
    toc.setTargetType(CourseToc.Target.MODULE);
    toc.setIsEnabled(true);
    CourseModulePageManager mgr = CourseModulePageManagerFactory.getInstance();
    CourseModulePage page = mgr.createPage(toc, true);

    CourseModulePage found = mgr.getPageByCourseTocId(toc.getId());
    assertEquals(page.getTabId(), found.getTabId());
    assertEquals(LayoutFamily.Type.LAYOUT_2COL, found.getLayoutFamily().getLayoutFamilyType());
    assertTrue(found.getLayoutFamily().getCustomizableInd());
    // The tab's label comes from the menu entry's label.
    assertEquals("Home", TabManagerFactory.getInstance().loadById(page.getTabId()).getPersistentLabel());

    mgr.deletePageByCourseTocId(toc.getId());
    // fail throws an AssertionError. That is an Error, not an Exception, so the catch below does
    // not swallow it.
    try
    {
      TabManagerFactory.getInstance().loadById(page.getTabId());
      fail("the page's tab is still there");
    }
    catch (Exception e)
    {
      // Only KeyNotFoundException counts as the tab being gone. Any other exception fails here.
      assertTrue(e instanceof KeyNotFoundException);
    }
  }
}
