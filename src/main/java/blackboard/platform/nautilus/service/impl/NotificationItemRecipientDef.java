/*
 * Property names for a notification recipient row: the item it belongs to, the user or group it
 * targets, its status and type, and its availability, reminder and display flags.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationItemRecipientDef extends IdentifiableDef {

    public static final String EUD_ITEM_PK1 = "eudItemId";

    public final static String RESPONSE_RECEIVED = "responseReceived";

    public final static String SUPPRESS_DISPLAY_IND ="suppressDisplay_ind";

    public final static String STATUS = "status";

    public final static String TYPE = "type";

    public final static String USER_PK1 = "userId";

    public final static String GROUP_PK1 = "groupId";

    public final static String AVAILABLE_IND = "available_ind";

    public final static String REMINDED_IND = "reminded_ind";


    public final static String UUID = "uuid";

}
