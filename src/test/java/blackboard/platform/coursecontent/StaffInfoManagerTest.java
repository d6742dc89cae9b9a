/*
 * Checks that staff-information entries persisted under a course's top folder come back in the
 * order they were saved, that reposition reorders them within that folder, and that the loader's
 * folder tree sees both entries. The platform must be started before any manager is fetched, and
 * the folder must be persisted before its entries because they take its id as their parent.
 */
package blackboard.platform.coursecontent;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Staff information of a course through StaffInfoManagerFactory.
 */
public class StaffInfoManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds an available staff entry for the given course and parent without persisting it; the
   * caller persists it through the manager.
   */
  private static StaffInfo entry(Id courseId, Id parentId, String title)
  {
    StaffInfo info = new StaffInfo();
    info.setCourseId(courseId);
    info.setParentId(parentId);
    info.setTitle(title);
    info.setIsAvailable(true);
    return info;
  }

  @Test
  public void entriesOfTheTopFolderAreRepositioned() throws Exception
  {
    // The id number is 800000 plus the current milliseconds modulo 90000, so it lies between
    // 800000 and 889999. For example, a clock ending in 12345 gives 812345, which changes from run
    // to run.
    Id courseId = Id.generateId(Course.DATA_TYPE, 800000 + (int) (System.currentTimeMillis() % 90000));
    StaffInfoManager mgr = StaffInfoManagerFactory.getInstance();
    StaffInfoFolder top = new StaffInfoFolder();
    top.setCourseId(courseId);
    top.setTitle("Staff");
    // Persisting the folder here sets top.getId(), which both entries and the first assertion rely
    // on.
    mgr.persist(top, null);
    mgr.persist(entry(courseId, top.getId(), "Ada"), null);
    mgr.persist(entry(courseId, top.getId(), "Grace"), null);

    assertEquals(top.getId(), mgr.loadTopFolderId(courseId, null));
    List<StaffInfo> entries = mgr.loadTopFolder(courseId, null);
    // Ada was persisted first, so the test expects her first in the top folder listing.
    assertEquals("Ada", entries.get(0).getTitle());

    // Repositioning the second entry to -1 is expected to move Grace ahead of Ada, as the reload
    // below checks.
    mgr.reposition(entries.get(1).getId(), -1, null);
    entries = mgr.loadTopFolder(courseId, null);
    assertEquals("Grace", entries.get(0).getTitle());
    assertEquals("Ada", entries.get(1).getTitle());

    // Reads through the loader rather than the manager, so the two children are checked on the
    // stored folder tree as well.
    StaffInfoFolder tree = StaffInfoDbLoader.Default.getInstance().loadFolderByCourseId(courseId);
    assertEquals(2, tree.getChildren().size());
  }
}
