/*
 * Attribute-map keys for Classification. PARENT holds the parent object and PARENT_ID its Id, and
 * setParent writes both keys together.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface ClassificationDef extends BbObjectDef
{
  public static final String BATCH_UID = "BatchUid";
  public static final String DATA_SOURCE_ID = "DataSourceId";
  public static final String PARENT = "Parent";
  public static final String PARENT_ID = "ParentId";
  public static final String ROW_STATUS = "RowStatus";
  public static final String TITLE = "Title";
}
