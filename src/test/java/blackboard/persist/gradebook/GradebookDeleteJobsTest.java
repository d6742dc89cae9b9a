package blackboard.persist.gradebook;

import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The old gradebook's deletes from the program's start, through the delete procedures: a student's
 * grade (gradebook_grade_rm) and a course's category (gradebook_type_rm).
 */
public class GradebookDeleteJobsTest
{
  private static int _run = (int) (System.currentTimeMillis() / 1000 % 800000);

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void gradeDeleted() throws Exception
  {
    Outcome grade = new Outcome();
    grade.setCourseMembershipId(Id.generateId(CourseMembership.DATA_TYPE, 6000000 + _run));
    grade.setOutcomeDefinitionId(Id.generateId(OutcomeDefinition.DATA_TYPE, 6000000 + _run));
    grade.setManualGrade("B");
    OutcomeDbPersister.Default.getInstance().persist(grade);

    OutcomeDbPersister.Default.getInstance().deleteById(grade.getId());
    try
    {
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
