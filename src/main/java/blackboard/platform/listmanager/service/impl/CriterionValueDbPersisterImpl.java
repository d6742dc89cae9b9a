/*
 * Writes single criterion_value rows and bulk-deletes them through the shared
 * CriterionValueMappingFactory map, always on the connection the caller passes.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.service.CriterionValueDbPersister;

import java.sql.Connection;

public class CriterionValueDbPersisterImpl extends NewBaseDbPersister<CriterionValue> implements CriterionValueDbPersister
{

    /**
     * Passes false to the base persister constructor, as the other persisters in this package do.
     */
    public CriterionValueDbPersisterImpl()
    {
        super(false);
    }

    public void persist(CriterionValue criterionValue, Connection con) throws ValidationException,
            PersistenceException
    {
        super.doPersist(CriterionValueMappingFactory.getMap(), criterionValue, con);
    }

    /**
     * Removes every value of one criterion with a single DELETE filtered on listCriterionId, which
     * maps to list_criterion_pk1. An id that has no values deletes nothing.
     */
    public void deleteByCriteriaId(Id id, Connection con)
    throws PersistenceException
    {
        SimpleDeleteQuery query = new SimpleDeleteQuery(CriterionValueMappingFactory.getMap());
        query.addWhere(CriterionValueDef.LIST_CRITERION_ID, id);
        super.runQuery(query, con);
    }

}
