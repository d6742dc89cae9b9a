package blackboard.persist.gradebook;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.gradebook.ext.AttemptDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.gradebook.impl.AttemptDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;

import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The old gradebook's records: a column saved and loaded back, a
 * student's attempt on it saved, updated (update_gradebook_grade) and deleted (attempt_rm); and
 * the deletes of a column (gradebook_main_rm), a grade (gradebook_grade_rm) and a course's category
 * (gradebook_type_rm).
 */
public class GradebookDeleteJobsTest
{
  /**
   * Seconds modulo 800000 give 0 to 799999. Each test adds its own base (6000000, 6100000, ...),
   * so tests in one run use separate keys for the same type, and a later run gets new ones.
   */
  private static int _run = (int) (System.currentTimeMillis() / 1000 % 800000);

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void columnAndAttemptSavedLoadedAndDeleted() throws Exception
  {
    OutcomeDefinition column = new OutcomeDefinition();
    column.setCourseId(Id.generateId(Course.DATA_TYPE, 6100000 + _run));
    column.setTitle("Quiz 1");
    column.setPossible(10);
    OutcomeDefinitionDbPersister.Default.getInstance().persist(column);
    OutcomeDefinition loadedColumn = OutcomeDefinitionDbLoader.Default.getInstance().loadById(column.getId());
    assertEquals("Quiz 1", loadedColumn.getTitle());
    assertEquals(10f, loadedColumn.getPossible(), 0f);

    Outcome grade = new Outcome();
    grade.setCourseMembershipId(Id.generateId(CourseMembership.DATA_TYPE, 6100000 + _run));
    grade.setOutcomeDefinitionId(column.getId());
    OutcomeDbPersister.Default.getInstance().persist(grade);

    Attempt attempt = new Attempt();
    attempt.setOutcomeId(grade.getId());
    attempt.setStatus(IAttempt.Status.COMPLETED);
    attempt.setScore(6);
    AttemptDbPersister.Default.getInstance().persist(attempt);
    // Saving the same object again updates its row instead of adding one, so the column has one
    // attempt, with score 8.
    attempt.setScore(8);
    AttemptDbPersister.Default.getInstance().persist(attempt);
    assertEquals(8f, AttemptDbLoader.Default.getInstance().loadById(attempt.getId()).getScore(), 0f);
    assertEquals(1, AttemptDbLoader.Default.getInstance().loadByOutcomeDefinitionId(column.getId()).size());
    // the grade's attempt pointers follow its saved attempts
    assertEquals(attempt.getId(), OutcomeDbLoader.Default.getInstance().loadById(grade.getId()).getHighestAttemptId());

    AttemptDbPersister.Default.getInstance().deleteById(attempt.getId());
    assertEquals(0, AttemptDbLoader.Default.getInstance().loadByOutcomeId(grade.getId()).size());
  }

  @Test
  public void attemptsClearedInBulkAndColumnRepositioned() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 6200000 + _run);
    OutcomeDefinition first = new OutcomeDefinition();
    first.setCourseId(courseId);
    first.setTitle("Lab 1");
    OutcomeDefinitionDbPersister.Default.getInstance().persist(first);
    OutcomeDefinition second = new OutcomeDefinition();
    second.setCourseId(courseId);
    second.setTitle("Lab 2");
    OutcomeDefinitionDbPersister.Default.getInstance().persist(second);
    // Moving Lab 2 to Lab 1's position pushes Lab 1 down by one, so the two positions stay
    // distinct.
    int top = OutcomeDefinitionDbLoader.Default.getInstance().loadById(first.getId()).getPosition();
    OutcomeDefinitionDbPersister.Default.getInstance().reposition(second.getId(), top);
    assertEquals(top, OutcomeDefinitionDbLoader.Default.getInstance().loadById(second.getId()).getPosition());
    assertEquals(top + 1, OutcomeDefinitionDbLoader.Default.getInstance().loadById(first.getId()).getPosition());

    Outcome grade = new Outcome();
    grade.setCourseMembershipId(Id.generateId(CourseMembership.DATA_TYPE, 6200000 + _run));
    grade.setOutcomeDefinitionId(first.getId());
    OutcomeDbPersister.Default.getInstance().persist(grade);
    float[] scores = { 4, 9, 6 };
    Attempt[] attempts = new Attempt[3];
    for (int i = 0; i < 3; i++)
    {
      attempts[i] = new Attempt();
      attempts[i].setOutcomeId(grade.getId());
      attempts[i].setStatus(IAttempt.Status.COMPLETED);
      attempts[i].setScore(scores[i]);
      attempts[i].setAttemptedDate(new GregorianCalendar(2020, 2 * i, 10)); // Jan, Mar, May
      AttemptDbPersister.Default.getInstance().persist(attempts[i]);
    }
    AttemptDbPersister persister = AttemptDbPersister.Default.getInstance();
    persister.deleteByOutcomeDefIdAndType(first.getId(), Outcome.ClearOutcome.HIGHESTATTEMPT.toFieldName());
    // the 9 is gone; the grade's pointers and average follow the attempts left
    Outcome left = OutcomeDbLoader.Default.getInstance().loadById(grade.getId());
    assertEquals(attempts[2].getId(), left.getHighestAttemptId());
    // (4 + 6) / 2 = 5 from the two attempts left; May's 6 is now the highest.
    assertEquals(5f, left.getAverageScore(), 0f);
    // Months count from 0, so this window is 1 Jan to 1 Feb 2020. It holds only the January
    // attempt (4), leaving May's as the first.
    persister.deleteByOutcomeIdAndDate(grade.getId(), new GregorianCalendar(2020, 0, 1), new GregorianCalendar(2020, 1, 1));
    assertEquals(attempts[2].getId(), OutcomeDbLoader.Default.getInstance().loadById(grade.getId()).getFirstAttemptId());
    // The window is 1 Apr to 1 Jun, by column rather than by grade. It takes the May attempt, the
    // last one left.
    persister.deleteByOutcomeDefIdAndDate(first.getId(), new GregorianCalendar(2020, 3, 1), new GregorianCalendar(2020, 5, 1));
    assertEquals(0, AttemptDbLoader.Default.getInstance().loadByOutcomeId(grade.getId()).size());
  }

  @Test
  public void columnDeletedWithTheRowsThatNameIt() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 6300000 + _run);
    OutcomeDefinition[] columns = new OutcomeDefinition[3];
    for (int i = 0; i < 3; i++)
    {
      columns[i] = new OutcomeDefinition();
      columns[i].setCourseId(courseId);
      // The third column is a Total whose formula names the other two through aliases i_0 and i_1.
      columns[i].setTitle(i == 2 ? "Total" : "Lab " + i);
      OutcomeDefinitionDbPersister.Default.getInstance().persist(columns[i]);
    }
    CumulativeGradingFormula total = new CumulativeGradingFormula();
    total.setItemId(columns[2].getId());
    total.setJsonFormula("{}");
    total.getAliases().put("i_0", columns[0].getId());
    total.getAliases().put("i_1", columns[1].getId());
    CumulativeGradingFormulaDAO.get().persist(total);
    // Both tables name a column by gradebook_main_pk1. Deleting column 0 must clear its rows there
    // and leave column 1's.
    String[] named = { "SELECT COUNT(*) FROM gb_custom_view_alias WHERE gradebook_main_pk1 = ?",
                       "SELECT COUNT(*) FROM group_attempt WHERE gradebook_main_pk1 = ?" };
    for (int i = 0; i < 2; i++)
    {
      insert("INSERT INTO gb_custom_view_alias (gradebook_custom_view_pk1, alias, gradebook_main_pk1) VALUES (0, 'i', ?)", columns[i].getId());
      insert("INSERT INTO group_attempt (gradebook_main_pk1) VALUES (?)", columns[i].getId());
    }

    try
    {
      // A key with no row raises KeyNotFoundException; fail() is reached only if the delete
      // returns normally.
      OutcomeDefinitionDbPersister.Default.getInstance().deleteById(Id.generateId(OutcomeDefinition.DATA_TYPE, 999999999));
      fail("no such column");
    }
    catch (KeyNotFoundException e)
    {
      // nothing deleted
    }
    OutcomeDefinitionDbPersister.Default.getInstance().deleteById(columns[0].getId());
    // the Total's formula now names only the column left
    assertEquals(1, CumulativeGradingFormulaDAO.get().loadByItemId(columns[2].getId()).getAliases().size());
    for (String sql : named)
    {
      assertEquals(0, count(sql, columns[0].getId()));
      assertEquals(1, count(sql, columns[1].getId()));
    }
  }

  @Test
  public void gradeDeleted() throws Exception
  {
    Outcome grade = new Outcome();
    grade.setCourseMembershipId(Id.generateId(CourseMembership.DATA_TYPE, 6000000 + _run));
    // No column row is made for this key; the grade is stored and deleted on its own.
    grade.setOutcomeDefinitionId(Id.generateId(OutcomeDefinition.DATA_TYPE, 6000000 + _run));
    grade.setManualGrade("B");
    OutcomeDbPersister.Default.getInstance().persist(grade);

    OutcomeDbPersister.Default.getInstance().deleteById(grade.getId());
    try
    {
      // Loading a deleted key throws KeyNotFoundException, which is how the test sees the row is
      // gone.
      OutcomeDbLoader.Default.getInstance().loadById(grade.getId());
      fail("grade still there");
    }
    catch (KeyNotFoundException e)
    {
      // gone
    }
  }

  @Test
  public void categoryDeleted() throws Exception
  {
    OutcomeDefinitionCategory category = new OutcomeDefinitionCategory("Labs");
    category.setCourseId(Id.generateId(Course.DATA_TYPE, 6000000 + _run));
    OutcomeDefinitionCategoryDbPersister.Default.getInstance().persist(category);

    OutcomeDefinitionCategoryDbPersister.Default.getInstance().deleteById(category.getId());
    try
    {
      OutcomeDefinitionCategoryDbLoader.Default.getInstance().loadById(category.getId());
      fail("category still there");
    }
    catch (KeyNotFoundException e)
    {
      // gone
    }
  }
}
