/*
 * Names the properties of ListDefRecord as strings that match the property names used in its
 * database mappings, for code that refers to those properties by name.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names of ListDefRecord, covering both the list definition and its
 * current MaterializedList.
 */
public interface ListDefRecordDef extends BbObjectDef
{
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String TYPE = "type";
  public static final String TYPE_KEY = "typeKey";
  public static final String IS_AVAILABLE = "isAvailable";
  public static final String IS_REFRESHABLE = "isRefreshable";
  public static final String POINT_OF_CONTACT = "pointOfContact";
  public static final String VERSIONS = "versions";
  public static final String CONTEXT_AVAILABILITY = "contextAvailability";

  /**
   * MLId, MLName, MLDescription and MLTimestamp are read and written through the record's
   * same-named accessors, which delegate to the embedded materialized list.
   */
  public static final String ML_ID = "MLId";
  public static final String ML_NAME = "MLName";
  public static final String ML_DESCRIPTION = "MLDescription";
  public static final String ML_TIMESTAMP = "MLTimestamp";
  public static final String ML_BATCH_UID = "MLBatchUid";
}
