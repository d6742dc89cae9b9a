/*
 * Writes and deletes Response rows through ResponseDbMap.MAP. A save delegates to the base
 * persister with that map, and both deletes build a query on the same map, so property names
 * resolve to its columns.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;

import java.sql.Connection;

/**
 * ResponseDbPersisterImpl is the implementation of ResponseDbPersister
 */
public class ResponseDbPersisterImpl extends NewBaseDbPersister<Response> implements ResponseDbPersister
{
    public ResponseDbPersisterImpl()
    {
        super(false);
    }

    @Override
    public void deleteById(Id id, Connection con) throws PersistenceException
    {
    	SimpleDeleteQuery query = new SimpleDeleteQuery(ResponseDbMap.MAP);
        // "id" is the property that ResponseDbMap maps to the pk1 column.
        query.addWhere("id", id);
        super.runQuery(query, con);
    }

    @Override
    public void deleteUnusedResponses(Id deploymentId, Connection con) throws PersistenceException {

        // Remove any responses for the given deployment that do not have a received date
        DeleteQuery query = new DeleteQuery(ResponseDbMap.MAP);
        // These property names resolve through ResponseDbMap to the deployment_pk1 and
        // received_date columns, and both criteria sit on the same query.
        query.getCriteria().add(query.getCriteria().equal(ResponseDef.DEPLOYMENT_PK1, deploymentId));
        query.getCriteria().add(query.getCriteria().isNull(ResponseDef.RECEIVED_DATE));
        super.runQuery(query, con);
    }

    @Override
    public void persist(Response response, Connection con) throws ValidationException, PersistenceException
    {
        // Passing the shared map tells the base persister which table and columns hold the given
        // Response.
        super.doPersist(ResponseDbMap.MAP, response, con);
    }

}
