package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.gradebook2.impl.GradingSchemeSymbolDAO;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grade Center columns from the program's start: the manager's transaction facade creates a column
 * in a new category with the course's schema of that name, and the column and the schema (now in
 * use) are loaded back; a deleted column is kept, marked deleted. Categories, grading periods and
 * schema copies are stored and loaded back (their deletes and createGradingSchema use
 * `DELETE t WHERE` text MariaDB refuses, and are followed through the code only).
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
    // The course id is in the band from 1000000 to 1799999 (1000000 + seconds mod 800000, e.g.
    // 434567 gives 1434567). The other tests use bands from 1800000 and 2600000, so the three
    // never share a course.
    Id courseId = Id.generateId(Course.DATA_TYPE, 1000000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradingSchema letters = new GradingSchema();
    letters.setCourseId(courseId);
    letters.setTitle("Letters");
    letters.setScaleType(BaseGradingSchema.Type.TABULAR);
    letters.setUserDefined(false);
    GradingSchemaDAO.get().persist(letters);
    // The category "Assignments" does not exist yet and is created; the schema is found by its
    // title "Letters".
    GradableItem item = manager.createGradableItem("Essay", courseId, 50.0, null, null, "Assignments", "Letters", false);

    GradableItem loaded = manager.getGradebookItem(item.getId());
    assertEquals("Essay", loaded.getTitle());
    assertEquals(50.0, loaded.getPoints(), 0.0);
    assertEquals(item.getCategoryId(), loaded.getCategoryId());
    // the schema named for the column is taken, and counts as in use
    assertEquals(letters.getId(), loaded.getGradingSchemaId());
    List<GradingSchema> schemas = manager.getGradingSchemaForCourse(courseId);
    // The only schema for this course id is the one stored above, and it is now in use.
    assertEquals(1, schemas.size());
    assertTrue(schemas.get(0).isInuse());
  }

  @Test
  public void deletedColumnIsMarkedDeleted() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 1800000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // No schema name is given, so the column takes none.
    GradableItem item = manager.createGradableItem("Quiz", courseId, 10.0, null, null, "Tests", null, false);

    manager.deleteGradebookItem(item.getId());
    // gradebook_main_rm with the soft-delete flag: the row stays, marked deleted
    assertTrue(manager.getGradebookItem(item.getId()).isDeleted());
  }

  @Test
  public void categoryPeriodAndSchemaCopyStoredAndLoaded() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 2600000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradebookType labs = new GradebookType();
    labs.setCourseId(courseId);
    labs.setTitle("Labs");
    manager.persist(labs);
    labs.setWeight(25.0f);
    // The second persist updates the stored category instead of adding a row, so the course still
    // has one category.
    manager.persist(labs);
    assertEquals(25.0f, manager.getGradebookType(labs.getId()).getWeight(), 0.0f);
    assertEquals(1, manager.getGradebookTypeForCourse(courseId).size());

    // a new period takes the next position and the columns due within its dates
    GradableItem lab = manager.createGradableItem("Lab 1", courseId, 10.0, null, null, "Labs", null, false);
    Calendar start = Calendar.getInstance();
    // A clone, so moving start below does not move the due date.
    lab.setDueDate((Calendar) start.clone());
    manager.persistGradebookItem(lab);
    // The period runs from one day before the due date to one day after it, so the column falls
    // inside it.
    start.add(Calendar.DATE, -1);
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.DATE, 2);
    GradingPeriod term = new GradingPeriod();
    // only an id equal to Id.UNSET_ID takes the next position (a new object holds a SequenceId)
    term.setId(Id.UNSET_ID);
    term.setCourseId(courseId);
    term.setTitle("Term 1");
    term.setStartDate(start);
    term.setEndDate(end);
    manager.createGradingPoint(term, true);
    // This is the course's first period, so its position is 1.
    assertEquals(1, manager.getGradingPoint(term.getId()).getPosition());
    assertEquals(term.getId(), manager.getGradebookItem(lab.getId()).getGradingPeriodId());
    manager.updateGradingPeriodPostion(term.getId(), 3);
    // The course has only this one period, at index 0.
    assertEquals(3, manager.getGradingPeriods(courseId).get(0).getPosition());

    // a copied schema keeps its symbols
    GradingSchema passFail = new GradingSchema();
    passFail.setCourseId(courseId);
    passFail.setTitle("Pass");
    passFail.setScaleType(BaseGradingSchema.Type.TABULAR);
    passFail.setTabular(true);
    GradingSchemaDAO.get().persist(passFail);
    GradingSchemaSymbol pass = new GradingSchemaSymbol();
    pass.setGradingSchemaId(passFail.getId());
    pass.setSymbol("P");
    pass.setLowerBound(50.0);
    pass.setUpperBound(100.0);
    GradingSchemeSymbolDAO.get().persist(pass);
    manager.copyGradingSchema(passFail.getId(), "Pass copy");
    // The original and the copy both come back under the name "Pass", so there are 2.
    assertEquals(2, manager.getGradingSchemaNames(courseId, "Pass").size());
    for (GradingSchema schema : manager.getGradingSchemasWithSymbols(courseId, 0))
    {
      // Both the original and the copy carry the symbol "P".
      assertEquals("P", schema.getSymbols().get(0).getSymbol());
    }
  }
}
