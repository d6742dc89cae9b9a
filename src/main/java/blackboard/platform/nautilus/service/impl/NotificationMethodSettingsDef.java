/*
 * Property keys of the notification method settings mapping, which the DAO passes to its query
 * where clauses.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationMethodSettingsDef extends IdentifiableDef
{
  String CRSMAIN_PK1 = "courseId";
  String OWNER_PK1 = "ownerUserId";
  String SOURCE_TYPE = "sourceType";
  String EVENT_TYPE = "eventType";
  String METHOD_TYPE = "methodType";
  String CONTEXT_TYPE = "contextType";
  String SETTING_LEVEL = "settingLevel";
  String ENABLED_IND = "isEnabled";
  String CAN_USER_CHANGE_IND = "canUserChange";
}
