package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grade Center columns from the program's start: the manager's transaction facade creates a column
 * in a new category with the course's schema of that name, and the column and the schema (now in
 * use) are loaded back; a deleted column is kept, marked deleted.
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
    Id courseId = Id.generateId(Course.DATA_TYPE, 1000000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradingSchema letters = new GradingSchema();
    letters.setCourseId(courseId);
    letters.setTitle("Letters");
    letters.setScaleType(BaseGradingSchema.Type.TABULAR);
    letters.setUserDefined(false);
    GradingSchemaDAO.get().persist(letters);
    GradableItem item = manager.createGradableItem("Essay", courseId, 50.0, null, null, "Assignments", "Letters", false);

    GradableItem loaded = manager.getGradebookItem(item.getId());
    assertEquals("Essay", loaded.getTitle());
    assertEquals(50.0, loaded.getPoints(), 0.0);
    assertEquals(item.getCategoryId(), loaded.getCategoryId());
    // the schema named for the column is taken, and counts as in use
    assertEquals(letters.getId(), loaded.getGradingSchemaId());
    List<GradingSchema> schemas = manager.getGradingSchemaForCourse(courseId);
    assertEquals(1, schemas.size());
    assertTrue(schemas.get(0).isInuse());
  }

  @Test
  public void deletedColumnIsMarkedDeleted() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 1800000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem item = manager.createGradableItem("Quiz", courseId, 10.0, null, null, "Tests", null, false);

    manager.deleteGradebookItem(item.getId());
    // gradebook_main_rm with the soft-delete flag: the row stays, marked deleted
    assertTrue(manager.getGradebookItem(item.getId()).isDeleted());
  }
}
