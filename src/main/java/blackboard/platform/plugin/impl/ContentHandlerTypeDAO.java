package blackboard.platform.plugin.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.plugin.ContentHandlerType;
import blackboard.platform.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for ContentHandlerType rows, built on SimpleDAO with the object type and the map
 * name "ContentHandlerType".
 */
public class ContentHandlerTypeDAO extends SimpleDAO<ContentHandlerType> {

    public ContentHandlerTypeDAO() {
        super(ContentHandlerType.class, "ContentHandlerType");
    }

    /**
     * Loads all content handler types for the id specified
     * @param contentHandlerId The content handler id
     * @return ContentHandlerType A list of content handler type
     */
    public List<ContentHandlerType> loadByContentHandlerId(Id contentHandlerId) {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("contentHandlerId", contentHandlerId);
        return getDAOSupport().loadList(query);
    }

    /**
     * Batch form of loadByContentHandlerId: one query with an IN list, then grouped by handler id.
     * A null or empty list returns an empty map without querying. Ids with no rows have no key in
     * the map, so callers must handle a null lookup.
     */
    public Map<Id, List<ContentHandlerType>> loadByContentHandlerIds(List<Id> contentHandlerIds) {
        Map<Id, List<ContentHandlerType>> result = new HashMap<Id, List<ContentHandlerType>>();
        if(contentHandlerIds != null && !contentHandlerIds.isEmpty()) {
            SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
            Criteria crit = query.getCriteria();
            // The IN criterion takes an array, so the list is copied with toArray.
            crit.add(crit.in("contentHandlerId", contentHandlerIds.toArray()));
            List<ContentHandlerType> types = getDAOSupport().loadList(query);
            for(ContentHandlerType type : types) {
                // Creates each handler's list on first sight. Row order within a list follows the
                // query result.
                List<ContentHandlerType> handlerTypes = result.get(type.getContentHandlerId());
                if(handlerTypes == null) {
                    handlerTypes = new ArrayList<ContentHandlerType>();
                    result.put(type.getContentHandlerId(), handlerTypes);
                }
                handlerTypes.add(type);
            }
        }
        return result;
    }

    /**
     * Loads all the content handler types that matches the type specified. There can be one or many
     * @param actionType The action type
     * @return ContentHandlerType A list of content handler type
     */
    public List<ContentHandlerType> loadByActionType(ContentHandlerType.ActionType actionType) {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("actionType", actionType);
        return getDAOSupport().loadList(query);
    }

    /**
     * Deletes Content Handler Type by Content Handler Id
     * @param contentHandlerId The content handler id
     */
    public void deleteByContentHandlerId(Id contentHandlerId) {
        // Removes every type row for the handler, not just one.
        SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
        query.addWhere("contentHandlerId", contentHandlerId);
        getDAOSupport().delete(query);
    }

}
