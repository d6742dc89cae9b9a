/*
 * Maps the eud_item_group table and names its item and group id properties for queries such as
 * loadByNotificationId.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * DAO definition for notification item group
 */
@Table("eud_item_group")
public class NotificationItemGroupDef implements IdentifiableDef
{
    public static final String EUD_ITEM_PK1 = "eudItemId";
    public static final String GROUP_PK1    = "groupId";
}
