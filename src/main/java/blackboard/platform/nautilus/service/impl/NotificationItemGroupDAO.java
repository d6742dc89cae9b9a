/*
 * Loads the group links of a notification item through the eud_item_group mapping, filtering on
 * the item id.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class NotificationItemGroupDAO extends SimpleDAO<NotificationItemGroup>
{
    public NotificationItemGroupDAO() {
        super(NotificationItemGroup.class, "EudItemGroup");
    }

    public List<NotificationItemGroup> loadByNotificationId(Id notificationId)
    {
        // The builder is created with the same alias g as this query, so the equality criterion
        // targets this query's table.
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "g");
        Criteria criteria = query.getCriteria();
        CriterionBuilder builder = criteria.createBuilder("g");
        criteria.add(builder.equal(NotificationItemGroupDef.EUD_ITEM_PK1, notificationId));
        return getDAOSupport().loadList(query);

    }
}
