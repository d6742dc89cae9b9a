package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

public interface AttachmentDef extends BbObjectDef
{
  /**
   * These constants are property names used by the object mapping and must match the field names
   * in Attachment.
   */
  public static final String PARENT_ID = "parentId";

  public static final String RECYCLED = "recycled";
  
  /** Type of storage for the attachment */
  public static final String STORAGE_TYPE = "storageType";

  public static final String FILE_SIZE = "fileSize";

  public static final String FILE_ACTION = "fileAction";

  public static final String FILE_NAME = "fileName";

  /** Please note: linkName is mapped to the NON-displyable fileName */
  public static final String LINK_NAME = "linkName";
}
