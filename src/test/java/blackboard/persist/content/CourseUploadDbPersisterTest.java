/*
 * Builds a drop-box upload that carries a file, saves it through the persister looked up by type
 * from the database persistence manager, and reloads it by id. The file is not saved on its own,
 * so the upload save has to store it and give it the id that the loaded upload then reports.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A drop-box upload is saved with its file and loads back with it.
 */
public class CourseUploadDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void uploadIsStoredWithItsFile() throws Exception
  {
    UploadedFile file = new UploadedFile();
    file.setFileName("essay.txt");
    file.setLinkName("essay.txt");
    file.setFileSize(1234L);
    CourseUpload upload = new CourseUpload();
    // A fixed membership id; no membership row is created, so only the id is stored with the
    // upload.
    upload.setCourseMembershipId(Id.generateId(CourseMembership.DATA_TYPE, 940005));
    upload.setUploadDate(Calendar.getInstance());
    upload.setComments("first draft");
    upload.setFile(file);
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    ((CourseUploadDbPersister) pm.getPersister(CourseUploadDbPersister.TYPE)).persist(upload, null);

    CourseUpload loaded = ((CourseUploadDbLoader) pm.getLoader(CourseUploadDbLoader.TYPE)).loadById(upload.getId(), null);
    assertEquals("first draft", loaded.getComments());
    // The in-memory file object has its id once the upload is saved, and the loaded upload must
    // point at that same file row.
    assertEquals(file.getId(), loaded.getFileId());
    assertEquals("essay.txt", loaded.getFile().getFileName());
    assertEquals(1234L, loaded.getFile().getFileSize());
  }
}
