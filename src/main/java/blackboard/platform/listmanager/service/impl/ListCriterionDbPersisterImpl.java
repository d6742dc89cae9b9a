package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.service.ListCriterionDbPersister;

import java.sql.Connection;

/**
 * Writes and deletes list_criterion rows.
 */
public class ListCriterionDbPersisterImpl extends NewBaseDbPersister<ListCriterion> implements ListCriterionDbPersister
{

    public ListCriterionDbPersisterImpl()
    {
        super(false);
    }

    /**
     * Deletes every criterion of a list definition. Their criterion_value rows go with them by a
     * foreign key.
     */
    public void deleteByListDefId(Id id, Connection con) throws PersistenceException
    {
        SimpleDeleteQuery query = new SimpleDeleteQuery(ListCriterionMappingFactory.getMap());
        query.addWhere(ListCriterionDef.LIST_DEFINITION_ID, id);
        super.runQuery(query, con);
    }

    public void persist(ListCriterion listCriterion, Connection con) throws ValidationException,
            PersistenceException
    {
        super.doPersist(ListCriterionMappingFactory.getMap(), listCriterion, con);
    }

    /**
     * Deletes a single criterion row; its values go with it by a foreign key.
     */
    public void deleteById(Id id, Connection con)
    throws PersistenceException
    {
        SimpleDeleteQuery query = new SimpleDeleteQuery(ListCriterionMappingFactory.getMap());
        query.addWhere(ListCriterionDef.ID, id);
        super.runQuery(query, con);
    }

}
