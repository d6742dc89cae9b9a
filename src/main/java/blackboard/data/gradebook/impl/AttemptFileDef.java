package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

public interface AttemptFileDef extends BbObjectDef
{

  /** the action to perform on the file */
  public static final String ACTION = "Action";  
  /** the attempt Id associated with the file */
  public static final String ATTEMPT_ID = "AttemptId";
  /** the file type of the file (can be a STUDENT or one of the instructor types) */
  public static final String FILE_TYPE = "FileType";
  /** whether the file is recycled */
  public static final String IS_RECYCLED = "IsRecycled";
  /** the display name of the link to the file */
  public static final String LINK_NAME = "LinkName";
  /** the name of the file */
  public static final String NAME = "Name";
  /** the parent id of the linked file */
  public static final String PARENT_ID = "ParentId";
  /** the registry object */
  public static final String REGISTRY = "Registry";
  /** the size of the file */
  public static final String SIZE = "FileSize";
}
