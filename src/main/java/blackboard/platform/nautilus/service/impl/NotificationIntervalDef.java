/*
 * Property names linking a notification item to its interval value.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationIntervalDef extends IdentifiableDef
{
    public final static String EUD_ITEM_PK1        = "eudItemId";
    public final static String INTERVAL            = "interval";
}
