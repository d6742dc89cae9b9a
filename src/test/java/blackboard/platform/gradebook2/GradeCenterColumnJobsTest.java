package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grade Center columns from the program's start: the manager's transaction facade creates a column
 * in a new category, and it is loaded back; weights are rounded the Grade Center's way.
 */
public class GradeCenterColumnJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void columnCreatedInNewCategoryAndLoaded() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem item = manager.createGradableItem("Essay", courseId, 50.0, null, null, "Assignments", "Score", false);

    GradableItem loaded = manager.getGradebookItem(item.getId());
    assertEquals("Essay", loaded.getTitle());
    assertEquals(50.0, loaded.getPoints(), 0.0);
    assertEquals(item.getCategoryId(), loaded.getCategoryId());
  }

  @Test
  public void roundsHalfUp()
  {
    assertEquals(66.67, Rounder.round(200.0 / 3), 0.0);
    assertEquals(0.33333, Rounder.round5(1.0 / 3), 0.0);
  }
}
