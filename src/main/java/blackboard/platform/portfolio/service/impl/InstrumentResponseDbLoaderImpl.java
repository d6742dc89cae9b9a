/*
 * Loads deployment records for instrument responses: a join query finds the deployment that a
 * given response belongs to, and search runs a query prepared by the search object. The overload
 * without a connection passes null.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoaderEx;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class InstrumentResponseDbLoaderImpl
  extends NewBaseDbLoader<Deployment>
  implements InstrumentResponseDbLoaderEx
{
  @Override
  public Deployment loadDeploymentForResponse(Id responseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The deployment table has alias "d" and the response table alias "r"; they are joined on the
    // response's deploymentId and the deployment's id, and then filtered to the response whose id
    // equals responseId.
    SimpleJoinQuery query = 
    
      new SimpleJoinQuery(DeploymentMappingFactory.getLoaderMap(), "d");
    
    Criteria jc = 
    
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ResponseDbMap.MAP, "r", "deploymentId", 
      
      "id", false).getCriteria();
    jc.add(jc.createBuilder("r").equal("id", responseId));
    // The query expects exactly one deployment, since a response belongs to a single deployment.
    query.setSingleObject(true);
    
    return loadObject(query, con);
  }
  
  @Override
  public Deployment loadDeploymentForResponse(Id responseId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadDeploymentForResponse(responseId, null);
  }
  
  @Override
  public List<InstrumentResponseView> search(InstrumentResponseSearch search)
    throws PersistenceException
  {
    // The search object builds its own query; this loader only runs it, with a null connection.
    return new QueryLoader<>().loadList(this, search.getQuery(), null);
  }
}
