/*
 * Drives one course's cartridge import through the download manager and checks the records with
 * the DAO after each step. Importing makes the session the course's active download. Hiding takes
 * it out of the active lookup, while the lookup by session id still finds it with status Hidden.
 * Resetting brings it back as active with status Pending. The three manager calls must run in this
 * order, because each assertion depends on the state the previous call left.
 */
package blackboard.platform.cartridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.cartridge.CartridgeDownloadDAO;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cartridge download records of a course. A new import is pending, hence active; hidden
 * imports are no longer active, and resetting makes them pending again.
 */
public class CartridgeDownloadManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void hiddenImportIsNotActiveUntilReset() throws Exception
  {
    // The course id is only generated, never persisted, and it changes per run. For a nanoTime of
    // 123456 it is 300000 + 33456 = 333456.
    Id courseId = Id.generateId(Course.DATA_TYPE, 300000 + (int) (System.nanoTime() % 90000));
    String session = "p4-cartridge-" + System.nanoTime();
    CartridgeDownloadManager mgr = CartridgeDownloadManager.getInstance();
    mgr.importCartridge(session, courseId);
    CartridgeDownloadDAO dao = CartridgeDownloadDAO.getInstance();
    assertEquals(session, dao.loadActiveByCourseId(courseId).getCartridgeSessionId());

    mgr.hideCourseImports(courseId);
    assertNull(dao.loadActiveByCourseId(courseId));
    // The record is still reachable by its session id, so hiding only drops it from the active
    // lookup.
    assertEquals(CartridgeDownload.DownloadStatus.Hidden, dao.loadByCartridgeSessionId(session).getDownloadStatus());

    mgr.resetCourseImports(courseId);
    assertEquals(CartridgeDownload.DownloadStatus.Pending, dao.loadActiveByCourseId(courseId).getDownloadStatus());
  }
}
