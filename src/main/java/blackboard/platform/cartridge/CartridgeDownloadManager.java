/*
 * Sets the status of cartridge import records through the cartridge download DAO. Two methods load
 * every record of a course and rewrite each record's status, and a third creates one new Pending
 * record keyed by a cartridge session key. The manager keeps no state, so getInstance returns a
 * new object on every call.
 */
package blackboard.platform.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.Id;
import blackboard.persist.cartridge.CartridgeDownloadDAO;

import java.util.List;

public final class CartridgeDownloadManager 
{
  /*************************************************************************************************
   ************************************************************************************************
   **** CTOR & FACTORY CODE *********************************************************************** 
   ************************************************************************************************
   ************************************************************************************************/
  public static CartridgeDownloadManager getInstance() { return new CartridgeDownloadManager(); }

  /**
   * The private constructor means instances come only from getInstance.
   */
  private CartridgeDownloadManager() { }
  
  /*************************************************************************************************
   ************************************************************************************************
   **** BUSINESS METHODS ************************************************************************** 
   ************************************************************************************************
   ************************************************************************************************/
  /**
   * Set this course's imports to the 'Pending' state from any other state
   * @param courseId
   */
  public void resetCourseImports(Id courseId)
  {
    CartridgeDownloadDAO dao = CartridgeDownloadDAO.getInstance();
    // Each record is saved with its own persist call, so a course with no records changes nothing.
    List<CartridgeDownload> cartDownloads = dao.loadByCourseId(courseId);
    for(CartridgeDownload cartDownload : cartDownloads)
    {
      // Any earlier status is overwritten, including Hidden, so calling this after
      // hideCourseImports makes hidden imports Pending again.
      cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Pending);
      dao.persist(cartDownload);
    }
  }

  /**
   * Set this course's imports state to 'Hidden' from any other state
   * @param courseId
   */
  public void hideCourseImports(Id courseId)
  {
    CartridgeDownloadDAO dao = CartridgeDownloadDAO.getInstance();
    List<CartridgeDownload> cartDownloads = dao.loadByCourseId(courseId);
    for(CartridgeDownload cartDownload : cartDownloads)
    {
      // Any earlier status is replaced here as well, including Pending, so a later
      // resetCourseImports undoes this.
      cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Hidden);
      dao.persist(cartDownload);
    }
  }

  /**
   * Add a new 'Pending' import of the given cartridge for the given course, if any.
   * @param cartridgeSessionKey
   * @param courseId
   */
  public void importCartridge(String cartridgeSessionKey, Id courseId)
  {
    CartridgeDownloadDAO cartridgeDownloadDAO = CartridgeDownloadDAO.getInstance();
    CartridgeDownload cartDownload = new CartridgeDownload();
    cartDownload.setCartridgeSessionId(cartridgeSessionKey);
    // A null course id leaves the course id unset instead of assigning null, and the record is
    // still saved as Pending.
    if(null != courseId)
      cartDownload.setCourseId(courseId);
    cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Pending);
    cartridgeDownloadDAO.persist(cartDownload);
  }
}
