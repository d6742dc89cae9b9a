/*
 * Names the attribute keys that BbAdminCategory uses to store and read its fields in its attribute
 * map; the created and modified dates use literal keys instead.
 */
package blackboard.data.category;

import blackboard.data.BbObjectDef;

public interface BbAdminCategoryDef extends BbObjectDef
{
  static final String  BATCH_UID = "BatchUid";
  static final String DATA_SOURCE_ID = "DataSourceId";
  static final String DESCRIPTION = "Description";
  static final String FRONTPAGE_IND = "FrontPageInd";
  static final String IS_AVAILABLE = "IsAvailable";
  static final String IS_RESTRICTED = "IsRestricted";
  static final String PARENT_ID = "ParentId";
  static final String PORTAL_ROLES = "PortalRoles";
  static final String ROW_STATUS = "RowStatus";
  static final String TITLE = "Title";
}
