package blackboard.data.cartridge;

import blackboard.data.IdentifiableDef;

/**
 * This interface declares constants of definition for the CartridgeDownload
 */


public interface CartridgeDownloadDef extends IdentifiableDef
{
  public static final String COURSE_ID = "courseId";
  public static final String ROW_STATUS = "rowStatus";
  public static final String CARTRIDGE_SESSION_ID = "cartridgeSessionId";
  public static final String DOWNLOAD_STATUS = "downloadStatus";
  
}
