/*
 * Holds one row of the cartridge_download table as a plain bean. Each annotated field pairs a
 * column name with a key from CartridgeDownloadDef, and the getters and setters read and write
 * those fields directly with no checks.
 */
package blackboard.data.cartridge;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * This class represents the record that comprises a cartridge_download table row.
 */
@Table(value="cartridge_download")
public class CartridgeDownload extends AbstractIdentifiable
{
  /**
   * The data type for this object
   */
  public static final DataType DATA_TYPE = new DataType(CartridgeDownload.class);

  @Column(value = "crsmain_pk1", def = CartridgeDownloadDef.COURSE_ID)
  @RefersTo(Course.class)
  private Id _courseId;

  /**
   * Starts at 0; setRowStatus accepts any int.
   */
  @Column(value = "row_status", def = CartridgeDownloadDef.ROW_STATUS)
  private int _rowStatus = 0;

  /**
   * Null until set; the setter stores any string, null included.
   */
  @Column(value = "cartrg_session_id", def = CartridgeDownloadDef.CARTRIDGE_SESSION_ID)
  private String _cartridgeSessionId;

  /**
   * A new record starts as Pending until setDownloadStatus replaces it.
   */
  @Column(value = "download_status", def = CartridgeDownloadDef.DOWNLOAD_STATUS)
  private DownloadStatus _downloadStatus = DownloadStatus.Pending;


  public enum DownloadStatus
  {
    Pending,
    InProgress,
    Complete,

    FailedRetry,
    FailedDoNotRetry,
    FailedFatal,

    ProcessingCartridge,
    
    HackFor7,
    HackFor8,
    HackFor9,
    
    Hidden
  };

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public int getRowStatus()
  {
    return _rowStatus;
  }

  public void setRowStatus(int rowStatus)
  {
    _rowStatus = rowStatus;
  }

  public String getCartridgeSessionId()
  {
    return _cartridgeSessionId;
  }

  public void setCartridgeSessionId(String cartridgeSessionId)
  {
    _cartridgeSessionId = cartridgeSessionId;
  }

  public DownloadStatus getDownloadStatus()
  {
    return _downloadStatus;
  }

  public void setDownloadStatus(DownloadStatus downloadStatus)
  {
    _downloadStatus = downloadStatus;
  }
  
}
