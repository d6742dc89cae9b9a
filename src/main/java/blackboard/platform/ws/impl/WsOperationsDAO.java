/*
 * Data access for web service operation rows, keyed by the owning service's primary key. Both
 * loads run named external queries against the annotation-based map. They are package-private, so
 * only code in this package can call them.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsOperations;

import java.util.List;

public class WsOperationsDAO extends SimpleDAO<WsOperations>
{

  private static final WebserviceLogger LOG = WebserviceLogger.getInstance();


  public static WsOperationsDAO get() 
  {
    return new WsOperationsDAO();
  }

  public WsOperationsDAO() 
  {
    super(WsOperations.class, "WsOperations");
  }

  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsOperations.class);
    return map;
  }


  /*
   * LOADING ==================================================================
   */
  
  List<WsOperations> loadAllByWebserviceId(int wspk1) throws PersistenceException
  {
    // Returns every operation for the service as the query's result list; persistence errors
    // propagate.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.operations.by.webservice.pk", getMap());
    query.setValue(WsDef.WS_SERVICE_PK1, wspk1);
    query.run();
    List<WsOperations> operations = query.getResults();
    return operations;
  }

  /**
   * Unlike the other load, persistence errors are logged and turned into null. A null result
   * therefore means either that no operation of that name exists or that the query failed.
   */
  WsOperations loadByName(int wspk1, String operation)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.operation.by.name", getMap());
    query.setValue(WsDef.WS_SERVICE_PK1, wspk1);
    query.setValue(WsDef.OPERATION_NAME, operation);
    try {
      query.run();
    } catch (PersistenceException pe) {
      LOG.logError("Failed to load operation '" + operation + "' for " + wspk1, pe);
      return null;
    }
    // The result is cast without a null check. Casting null gives null, so a missing row also
    // returns null.
    WsOperations operations = (WsOperations) query.getResult();
    return operations;
  }

}
