/*
 * Data access for tool entitlement rows owned by a web service client. Deletion is scoped to one
 * client and one usage kind. Loading returns a client's rows through a named external query bound
 * only by client key.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsToolEntitlements;

import java.util.List;

public class WsToolEntitlementsDAO extends SimpleDAO<WsToolEntitlements>
{


  public static WsToolEntitlementsDAO get() 
  {
    return new WsToolEntitlementsDAO();
  }

  public WsToolEntitlementsDAO() 
  {
    super(WsToolEntitlements.class, "WsToolEntitlements");
  }

  /**
   * Create and Get the Map for the WS Tool Entitlements Type
   * 
   * @return DbObjectMap
   */
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsToolEntitlements.class);
    return map;
  }
  
  public void deleteAllForClient(int clid, WsToolEntitlements.UsageType usage) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // Both conditions are added to the same criteria. For client 7 and usage Ticket, only that
    // client's Ticket rows are removed, while its Tool and User rows stay.
    query.getCriteria().add(query.getCriteria().equal(WsDef.WS_CLIENT_PK1, clid));
    query.getCriteria().add(query.getCriteria().equal(WsDef.USAGE, usage));
    query.run();
  }
  
  public List<WsToolEntitlements> loadByClientId(int clid) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.entitlements.by.client.id", getMap());
    query.setValue(WsDef.WS_CLIENT_PK1, clid);
    query.run();
    // The query is bound only by client key, so this list is not narrowed to one usage kind;
    // callers that need one kind must filter it themselves.
    List<WsToolEntitlements> entitlements = query.getResults();
    return entitlements;
  }

}
