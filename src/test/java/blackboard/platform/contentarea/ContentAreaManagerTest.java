/*
 * Saves portfolio content areas through the manager with real files taken from a JUnit temporary
 * folder, and reads them back by id. The first test checks the stored title and the single local
 * attachment, then copies the reloaded area through the database persister. The second test finds
 * the stored file in the file manager's root directory for the area. It then saves the area again
 * with that attachment's id in the removal list. Each test uses its own fixed user id.
 */
package blackboard.platform.contentarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.BbFile;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;
import blackboard.platform.contentarea.service.ContentAreaManager;
import blackboard.platform.contentarea.service.ContentAreaManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A portfolio content area saved with a file through ContentAreaManagerFactory; with no
 * content system the file is kept as a local attachment. A copy points back at its original and
 * carries the original's files.
 */
public class ContentAreaManagerTest
{
  /**
   * JUnit deletes these source files after each test, so only what the manager stored is checked
   * against the area's folder.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void areaIsSavedWithItsFileAndCopied() throws Exception
  {
    File f = _folder.newFile("notes.txt");
    Files.write(f.toPath(), "notes".getBytes());
    ContentArea area = new ContentArea();
    area.setUserId(Id.generateId(User.DATA_TYPE, 940010));
    area.setTitle("Reflection");
    ContentAreaManager mgr = ContentAreaManagerFactory.getInstance();
    // The second list holds new files to store and the third holds ids of attachments to remove;
    // nothing is removed here.
    mgr.saveContentArea(area, Collections.singletonList(new BbFile(f, "notes.txt")), Collections.<Id>emptyList());

    assertEquals("Reflection", mgr.getContentAreaById(area.getId()).getTitle());
    List<Attachment> files = mgr.getContentAttachmentsByContentId(area.getId());
    assertEquals(1, files.size());
    assertEquals("notes.txt", files.get(0).getFileName());
    assertEquals(Attachment.StorageType.LOCAL, files.get(0).getStorageType());

    // The original id is kept before copying, so the copy's parent link can be compared with it
    // once the copy has its own id.
    Id originalId = area.getId();
    // The copy is made from a freshly loaded area, not from the in-memory object that was passed
    // to save.
    ContentArea copy = ContentAreaDbPersister.Default.getInstance().copy(mgr.getContentAreaById(originalId));
    assertEquals(originalId, copy.getParentId());
    assertEquals(1, mgr.getContentAttachmentsByContentId(copy.getId()).size());
  }

  /** A removed file leaves the area's folder, under the name it was stored with. */
  @Test
  public void removedFileLeavesTheFolder() throws Exception
  {
    File f = _folder.newFile("week#1.txt");
    Files.write(f.toPath(), "week one".getBytes());
    ContentArea area = new ContentArea();
    area.setUserId(Id.generateId(User.DATA_TYPE, 940011));
    area.setTitle("Week one");
    ContentAreaManager mgr = ContentAreaManagerFactory.getInstance();
    mgr.saveContentArea(area, Collections.singletonList(new BbFile(f, "week#1.txt")), Collections.<Id>emptyList());
    // The stored file is looked for under its given name, with the '#' unchanged, in the directory
    // that the content-area file manager gives for this area's id.
    File stored = new File(FileSystemServiceFactory.getInstance().getFileManager(ContentArea.DATA_TYPE)
        .getRootDirectory(area.getId()), "week#1.txt");
    assertTrue(stored.exists());

    Id fileId = mgr.getContentAttachmentsByContentId(area.getId()).get(0).getId();
    // A second save with no new files and the attachment id to remove must drop both the
    // attachment record and the file on disk.
    mgr.saveContentArea(area, Collections.<BbFile>emptyList(), Collections.singletonList(fileId));
    assertEquals(0, mgr.getContentAttachmentsByContentId(area.getId()).size());
    assertFalse(stored.exists());
  }
}
