package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.internal.ResponseDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * The <code>ResponseDbLoaderImpl</code> class is the DB centric implementation of an <code>ResponseDbLoader</code>.
 */
public class ResponseDbLoaderImpl extends NewBaseDbLoader<Response> implements ResponseDbLoader
{

    /**
     * Find the <code>Response</code> instance by the given response id.
     *
     * @param responseId
     * @return <code>Response</code>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public Response loadById(Id responseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // Looks up by the "id" property, which the map binds to the pk1 column; a missing row
        // surfaces as KeyNotFoundException rather than null.
        SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
        query.addWhere("id", responseId);
        return super.loadObject(query, con);
    }

    /**
     * Find all <code>Response</code> instances of the given deployment id that match the given status
     *
     * @param deploymentId
     * @param status
     * @return <code>List<<code>Response</code>></code>
     * @throws PersistenceException
     */
    @Override
    public List<Response> loadByStatus(Id deploymentId, Response.Status status, Connection con) throws PersistenceException
    {
        // Both conditions are ANDed, so only responses of this deployment in exactly this status
        // are returned.
        SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
        query.addWhere(ResponseDef.STATUS, status);
        query.addWhere(ResponseDef.DEPLOYMENT_PK1, deploymentId);
        try
        {
            return super.loadList(query, con);
        }
        catch (KeyNotFoundException e)
        {
            // An empty match is reported as null here, not as an empty list, so callers must check
            // for null.
            return null;
        }
    }

    /**
     * Tokens are generated per response, so at most one row is expected; an unknown token yields
     * null instead of an exception.
     */
    @Override
    public Response loadByToken(String token, Connection con) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
        query.addWhere(ResponseDef.TOKEN, token);
        try
        {
            return super.loadObject(query, con);
        }
        catch (KeyNotFoundException e)
        {
            return null;
        }
    }

}
