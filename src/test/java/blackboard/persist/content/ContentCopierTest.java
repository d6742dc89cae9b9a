package blackboard.persist.content;

import static org.junit.Assert.fail;

import blackboard.data.ValidationException;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentCopier;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P4-6: copying a content tree. Both ways of the copy end in the content system, which runs
 * disabled here (ContentSystemServiceWrapper finds no implementation): a move within the course
 * persists the item, and a copy registers the new item's links after the course_contents_copy
 * procedure. The copier's first step, the check of the destination, runs: an item that is not a
 * folder takes no copy.
 */
public class ContentCopierTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void destinationMustBeAFolder() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 500000 + (int) (System.currentTimeMillis() % 90000));
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    CourseDocument source = new CourseDocument();
    source.setCourseId(courseId);
    source.setTitle("Handout");
    pm.runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, source));
    CourseDocument target = new CourseDocument();
    target.setCourseId(courseId);
    target.setTitle("Not a folder");
    pm.runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, target));
    try
    {
      new ContentCopier(source.getId(), target.getId(), false, false, pm).execute();
      fail("copied into an item");
    }
    catch (ValidationException expected)
    {
    }
  }
}
