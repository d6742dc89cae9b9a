/*
 * Creates a course and a top-level folder, has the assignment manager build an assignment under
 * that folder and save it with a new grade column, then checks both. The item must reload by its
 * key with its title, and the column the manager finds for the item must be the one passed in,
 * marked as an assignment's score provider.
 */
package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.course.Course;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new assignment saved through AssignmentManagerFactory: the content item (through
 * ContentDbPersister.persist, whose last step registers the body's links with the content system,
 * here the stand-in of an uninstalled one) and then its grade column, linked to the item.
 */
public class AssignmentManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void newAssignmentIsSavedWithItsColumn() throws Exception
  {
    // The same nanoTime stamp goes into the course id and the batch uid, so each run uses new
    // values for both.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P4-AS-" + run);
    course.setBatchUid("P4-AS-" + run);
    course.setTitle("Assignments");
    CourseDbPersister.Default.getInstance().persist(course);
    ContentFolder folder = new ContentFolder();
    folder.setCourseId(course.getId());
    folder.setTitle("Assignments");
    // The insert procedure sets the folder's key, which the assignment then takes as its parent.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, folder));

    AssignmentManager mgr = AssignmentManagerFactory.getInstance();
    Content assignment = mgr.setAssignmentContentValues("Essay", folder.getId(), course.getId());
    OutcomeDefinition column = new OutcomeDefinition();
    column.setCourseId(course.getId());
    column.setTitle("Essay");
    column.setPossible(100f);
    // ADD saves the item and then the column; the checks below read the item by its key and look
    // up the column by the item's key.
    mgr.persistAssignment(assignment, column, AssignmentEventHandler.Operation.ADD);

    assertEquals("Essay", ContentDbLoader.Default.getInstance().loadById(assignment.getId()).getTitle());
    OutcomeDefinition saved = mgr.getOutcomeDefinition(assignment.getId());
    // The test sets no score provider handle, so ASSIGNMENT here comes from the manager while
    // saving.
    assertEquals(column.getId(), saved.getId());
    assertEquals(ScoreProviderStrings.ASSIGNMENT, saved.getScoreProviderHandle());
  }
}
