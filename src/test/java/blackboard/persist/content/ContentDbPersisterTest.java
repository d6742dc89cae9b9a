package blackboard.persist.content;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Course content through its loader and persister. ContentDbPersister.persist writes the
 * row (course_contents_cr) and ends by registering the body's links with the content system,
 * which is not installed here: there is nothing to register. A folder's subtree loads in one
 * list, the folder first, and removing the folder removes what lies under it.
 */
public class ContentDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void folderWithItemsLoadsAndIsRemovedAsOneTree() throws Exception
  {
    // The course id changes each run, falling in roughly 500000 to 589999.
    Id courseId = Id.generateId(Course.DATA_TYPE, 500000 + (int) (System.currentTimeMillis() % 90000));
    ContentFolder folder = new ContentFolder();
    folder.setCourseId(courseId);
    folder.setTitle("Week 1");
    ContentDbPersister persister = ContentDbPersister.Default.getInstance();
    // The folder is persisted first, so it has an id the item can use as its parent.
    persister.persist(folder);
    CourseDocument item = new CourseDocument();
    item.setCourseId(courseId);
    item.setParentId(folder.getId());
    item.setTitle("Reading");
    persister.persist(item);

    ContentDbLoader loader = ContentDbLoader.Default.getInstance();
    assertEquals("Reading", loader.loadById(item.getId()).getTitle());
    // The list holds the whole subtree, with the folder first and then its item.
    List<Content> tree = loader.loadListById(folder.getId());
    assertEquals(2, tree.size());
    assertEquals(folder.getId(), tree.get(0).getId());
    assertEquals(item.getId(), tree.get(1).getId());

    persister.deleteById(folder.getId());
    // Deleting the folder also removes the item under it.
    assertEquals(0, loader.loadChildren(folder.getId()).size());
  }
}
