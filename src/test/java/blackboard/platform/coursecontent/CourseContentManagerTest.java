/*
 * Builds a folder with three children through the raw insert procedure, then moves the last child
 * to the first place with repositionCourseContent. The item helper writes each row and returns it
 * with its key set, and titles joins the loaded titles into one string. getContents lists the
 * folder itself first, then its children in order.
 */
package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content facade (CourseContentManagerFactory): moving an item to the top of its folder
 * shifts the others down. (The facade's per-user loads of available children run SQL Server text,
 * dbo.content_is_available, that MariaDB cannot run.)
 */
public class CourseContentManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static Content item(Content c, Id courseId, Id parentId, String title, boolean available) throws Exception
  {
    c.setCourseId(courseId);
    c.setParentId(parentId);
    c.setTitle(title);
    c.setIsAvailable(available);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, c));
    return c;
  }

  /**
   * A trailing space follows each title and trim removes the last one; an empty list gives an
   * empty string.
   */
  private static String titles(List<Content> contents)
  {
    StringBuilder b = new StringBuilder();
    for (Content c : contents)
    {
      b.append(c.getTitle()).append(' ');
    }
    return b.toString().trim();
  }

  @Test
  public void movedItemLeadsItsFolder() throws Exception
  {
    // No course row is written; the key is only carried by the content rows. For example, a clock
    // reading whose remainder by 90000 is 12345 gives key 112345.
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    Content folder = item(new ContentFolder(), courseId, null, "Unit", true);
    item(new Content(), courseId, folder.getId(), "a", true);
    // b is unavailable yet still appears in the lists below, so getContents does not filter on
    // availability.
    item(new Content(), courseId, folder.getId(), "b", false);
    Content c = item(new Content(), courseId, folder.getId(), "c", true);

    CourseContentManager mgr = CourseContentManagerFactory.getInstance();
    assertEquals("Unit a b c", titles(mgr.getContents(folder.getId())));
    // Position 0 puts c first, and a and b each shift down one place, keeping their order.
    mgr.repositionCourseContent(c.getId().toExternalString(), 0, 0L);
    assertEquals("Unit c a b", titles(mgr.getContents(folder.getId())));
  }
}
