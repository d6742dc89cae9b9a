/*
 * Deletes list-definition mapping rows, either every row of a deployment or the rows for one
 * deployment and list definition pair. Both delete methods build a SimpleDeleteQuery from the same
 * map factory that the constructor hands to the base persister. They add where conditions keyed by
 * the attribute names in ListDefinitionMappingDef, then run the query on the caller's connection,
 * so the delete joins whatever transaction that connection carries.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbPersister;

import java.sql.Connection;

public class ListDefinitionMappingDbPersisterImpl extends DefaultIdentifiableDbPersister<ListDefinitionMapping>  
												  implements ListDefinitionMappingDbPersister
{
	public ListDefinitionMappingDbPersisterImpl()
	{
		super(ListDefinitionMappingDbMapFactory.getMap(),false);
	}

    @Override
    public void deleteByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleDeleteQuery sdq = new SimpleDeleteQuery(ListDefinitionMappingDbMapFactory.getMap());
        sdq.addWhere(ListDefinitionMappingDef.DEPLOYMENT_PK1, deploymentId);
        this.runQuery(sdq, con);
    }

    @Override
    public void delete(Id deploymentId, Id listDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleDeleteQuery sdq = new SimpleDeleteQuery(ListDefinitionMappingDbMapFactory.getMap());
        sdq.addWhere(ListDefinitionMappingDef.DEPLOYMENT_PK1, deploymentId);
        // The second condition narrows the delete from the whole deployment to the mapping rows of
        // a single list definition within it.
        sdq.addWhere(ListDefinitionMappingDef.LIST_DEFINITION_PK1, listDefinitionId);
        this.runQuery(sdq, con);
    }
}
