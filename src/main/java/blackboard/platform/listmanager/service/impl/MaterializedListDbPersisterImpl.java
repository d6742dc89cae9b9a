/*
 * Persists materialized lists through the base persister and adds one bulk delete of orphaned
 * lists. deleteOrphans builds a single DeleteQuery whose criteria join a null parent-definition
 * test with a NOT IN subquery over recipient list mappings, then runs it on the caller's
 * connection.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;

public class MaterializedListDbPersisterImpl extends DefaultIdentifiableDbPersister<MaterializedList> implements MaterializedListDbPersister
{
    @Override
    public void deleteOrphans(Connection con) throws KeyNotFoundException, PersistenceException
    {
        DeleteQuery dq = new DeleteQuery(MaterializedListMappingFactory.getMap());

        //Delete only if a parentListDefinition is *not* set and no recipient list mapping refers to the list.
        Criteria criteria = dq.getCriteria();
        CriterionBuilder builder = criteria.createBuilder();
        Criterion ldCriterion = builder.isNull(MaterializedListDef.PARENT_LIST_DEFINITION_ID);
        criteria.add(ldCriterion);

        // The subquery selects recipientListId from the mapping table under alias map, and any
        // list id it returns is excluded from the delete.
        DbObjectMapSubquery depMatListSubQuery = new DbObjectMapSubquery(dq, RecipientListMappingDbMap.MAP, "map", "recipientListId");
        Criterion depMatListCriterion = builder.not(builder.in(MaterializedListDef.ID, new Object[] {depMatListSubQuery}));
        criteria.add(depMatListCriterion);

        this.runQuery(dq, con);
    }

    public MaterializedListDbPersisterImpl()
    {
        super(MaterializedListMappingFactory.getMap(),false);
    }
}
