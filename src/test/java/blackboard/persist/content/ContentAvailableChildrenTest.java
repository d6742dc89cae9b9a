/*
 * Checks that loading a folder's available children for a user outside the course drops a child
 * whose end date has passed. Each run takes a course id derived from the clock. The helper inserts
 * content rows with the content map's insert procedure query, run through the persistence manager
 * rather than ContentDbPersister.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The available children of a folder, for a user outside the course: the load calls
 * dbo.content_is_available (database dbo), which leaves out a child whose end date has passed.
 */
public class ContentAvailableChildrenTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static Content content(Id courseId, Id parentId, String title, Calendar end) throws Exception
  {
    Content c = new Content();
    c.setCourseId(courseId);
    c.setParentId(parentId);
    c.setTitle(title);
    c.setIsAvailable(true);
    c.setEndDate(end);
    // Running the insert gives the object its id, which the later children use as their parent.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, c));
    return c;
  }

  @Test
  public void childPastItsEndDateIsLeftOut() throws Exception
  {
    // The course number is 100000 plus the clock modulo 90000, so separate runs seldom share a
    // course or its folder.
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    Content folder = content(courseId, null, "Folder", null);
    Content open = content(courseId, folder.getId(), "Open", null);
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    // This child ended yesterday, so it must be left out; Open has no end date and stays.
    content(courseId, folder.getId(), "Ended", yesterday);

    List<Content> children = ContentDbLoader.Default.getInstance().loadAvailableChildren(
        folder.getId(), Id.generateId(User.DATA_TYPE, 940013), false);
    assertEquals(1, children.size());
    assertEquals(open.getId(), children.get(0).getId());
  }
}
