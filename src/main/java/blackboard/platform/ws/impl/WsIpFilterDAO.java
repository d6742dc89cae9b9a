/*
 * Data access for IP filter rows, where a filter belongs either to a web service or to a client,
 * told apart by which foreign key is set. Deletes build criteria on the annotation-based map.
 * Loads run named external queries that bind the one key.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsIpFilter;

import java.util.List;

public class WsIpFilterDAO extends SimpleDAO<WsIpFilter>
{

  public static WsIpFilterDAO get()
  {
    return new WsIpFilterDAO();
  }

  public WsIpFilterDAO()
  {
    super(WsIpFilter.class, "WsIpFilter");
  }

  /**
   * Create and Get the Map for the WS IP Filter Type
   * 
   * @return DbObjectMap
   */
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsIpFilter.class);
    return map;
  }

  /*
   * WS Service Filters ======================================================
   */

  public void deleteAllByWebserviceFk(int wspk1) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // The client key must be null, so rows tied to a client are kept even when they carry this
    // service key. For example, deleteAllByWebserviceFk(5) removes only rows with service key 5
    // and no client key.
    query.getCriteria().add(query.getCriteria().isNull(WsDef.WS_CLIENT_PK1));
    query.getCriteria().add(query.getCriteria().equal(WsDef.WS_SERVICE_PK1, wspk1));
    query.run();
  }

  public List<WsIpFilter> loadAllByWebserviceId(int wspk1) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.filter.by.webservice.pk",
        getMap());
    query.setValue(WsDef.WS_SERVICE_PK1, wspk1);
    query.run();
    // Returns the query's result list as it is; the method adds no empty or null handling of its
    // own.
    List<WsIpFilter> filters = query.getResults();
    return filters;
  }

  /*
   * WS Client Filters =======================================================
   */

  public void deleteAllByClientFk(int clpk1) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // Mirror of the service delete: only rows with no service key and the given client key are
    // removed.
    query.getCriteria().add(query.getCriteria().isNull(WsDef.WS_SERVICE_PK1));
    query.getCriteria().add(query.getCriteria().equal(WsDef.WS_CLIENT_PK1, clpk1));
    query.run();
  }

  public List<WsIpFilter> loadAllByClientId(int clpk1) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.filter.by.client.pk",
        getMap());
    query.setValue(WsDef.WS_CLIENT_PK1, clpk1);
    query.run();
    List<WsIpFilter> filters = query.getResults();
    return filters;
  }

}
