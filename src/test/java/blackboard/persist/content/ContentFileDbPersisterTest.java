/*
 * Persists a content item, attaches one file row to it through ContentFileDbPersister, loads the
 * file back by the item's id and deletes it. The loaded file must report LOCAL storage, and after
 * deleteById the item has no files left.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A file attached to a content item. With no content system installed (no file manager
 * available) the file stays local; it is joined to its item and removed with the join.
 */
public class ContentFileDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void localFileIsJoinedToItsItemAndRemoved() throws Exception
  {
    Content item = new Content();
    // The course number comes from the clock, so separate runs seldom share the item's course.
    item.setCourseId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    item.setTitle("Handout");
    // persist gives the item the id that the file is then joined to.
    ContentDbPersister.Default.getInstance().persist(item);

    ContentFile file = new ContentFile();
    file.setContentId(item.getId());
    file.setName("handout.pdf");
    file.setLinkName("handout.pdf");
    file.setSize(512L);
    ContentFileDbPersister.Default.getInstance().persist(file);

    List<ContentFile> files = ContentFileDbLoader.Default.getInstance().loadByContentId(item.getId());
    assertEquals(1, files.size());
    assertEquals("handout.pdf", files.get(0).getName());
    assertEquals(AbstractContentFile.StorageType.LOCAL, files.get(0).getStorageType());

    ContentFileDbPersister.Default.getInstance().deleteById(file.getId());
    // The load gives an empty list, not null, once the only file is deleted.
    assertTrue(ContentFileDbLoader.Default.getInstance().loadByContentId(item.getId()).isEmpty());
  }
}
