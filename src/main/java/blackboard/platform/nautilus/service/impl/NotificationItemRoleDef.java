/*
 * Property names for role rows: the notification item id, the recipient type and the entitlement
 * uid.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationItemRoleDef extends IdentifiableDef
{
    public static final String EUD_ITEM_PK1 = "eudItemId";
    public final static String TYPE ="type";
    public final static String ENTITLEMENT_ENTITLEMENT_UID = "entitlement";
}
