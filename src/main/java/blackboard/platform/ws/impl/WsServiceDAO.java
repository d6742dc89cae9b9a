/*
 * Data access for web service rows, looked up by service name or by uploaded file name through
 * named external queries on the annotation-based map. The existence check reuses the by-name query
 * and reduces its result to a boolean.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsService;

public class WsServiceDAO extends SimpleDAO<WsService> {

  public static WsServiceDAO get() {
    return new WsServiceDAO();
  }

  public WsServiceDAO() {
    super(WsService.class, "WsService");
  }

  /**
   * Create and Get the Map for the WS Service Type
   * 
   * @return DbObjectMap
   */
  public DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsService.class);
    return map;
  }

  /*
   * LOADING ==================================================================
   */

  public WsService loadByName(String serviceName) throws PersistenceException {

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "webservice/webservice/load.by.webservice.name", getMap());
    query.setValue(WsDef.NAME, serviceName);
    query.run();
    // An unknown name gives null rather than an exception, while query failures still propagate as
    // PersistenceException.
    if (null == query.getResult()) return null;
    return (WsService) query.getResult();
  }

  public WsService loadByFileName(String serviceFileName) throws PersistenceException {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "webservice/webservice/load.by.webservice.filename", getMap());
    // Matches on the stored upload file name, not the service name, so a service can be found by
    // either key.
    query.setValue(WsDef.UPLOADEDWSFILENAME, serviceFileName);
    query.run();
    if (null == query.getResult()) return null;
    return (WsService) query.getResult();
  }

  /**
   * Runs the same query as loadByName and reports whether it returned a row, so it costs a full
   * load. It returns true exactly when loadByName would return non-null.
   */
  public boolean doesServiceExists(String serviceName) throws PersistenceException {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "webservice/webservice/load.by.webservice.name", getMap());
    query.setValue(WsDef.NAME, serviceName);
    query.run();
    if (null == query.getResult()) return false;
    return true;
  }

}
