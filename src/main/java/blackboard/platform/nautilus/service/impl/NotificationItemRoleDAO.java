/*
 * Persists and queries role rows that tie a notification item to entitlements for one recipient
 * type. The inserts build one NotificationItemRole per entitlement and persist each one
 * separately. The loader selects rows that match both the item id and the recipient type.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationItemRole;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.Entitlement;

import java.util.List;
import java.util.Set;

public class NotificationItemRoleDAO extends SimpleDAO<NotificationItemRole>
{
    public NotificationItemRoleDAO()
    {
        super(NotificationItemRole.class, "EudItemRole");
    }

    public void insertByNotificationItemIdAndEntitlements(Id notificationItemId, Set<String> entitlements,
            NotificationItemRecipient.Type type)
    {
        // Each entitlement string becomes its own row; an empty set inserts nothing, and a null
        // set throws a NullPointerException at the loop.
        for(String entitlement : entitlements)
        {
            NotificationItemRole itemRole = new NotificationItemRole(notificationItemId,type,entitlement);
            persist(itemRole);
        }
    }

    public void insertByNotificationItemIdAndEntitlement(Id notificationItemId, Entitlement entitlement,
            NotificationItemRecipient.Type type)
    {
        // Stores the entitlement's uid string, so both insert methods produce the same kind of
        // row.
        NotificationItemRole itemRole = new NotificationItemRole(notificationItemId,type,entitlement.getEntitlementUid());
        persist(itemRole);
    }

    public List<NotificationItemRole> loadByNotificationAndRecipientType(Id notificationId, NotificationItemRecipient.Type type)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "i");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal(NotificationItemRoleDef.TYPE, type));
        criteria.add(criteria.equal(NotificationItemRoleDef.EUD_ITEM_PK1, notificationId));
        return getDAOSupport().loadList(query);
    }

}
