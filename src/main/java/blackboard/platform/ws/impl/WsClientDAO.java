/*
 * Data access for WsClient rows, built on SimpleDAO with a mapping derived from WsClient's
 * annotations. A lookup by vendor and program runs a named external query bound to that mapping.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsClient;

public class WsClientDAO extends SimpleDAO<WsClient>
{

  /**
   * Returns a fresh instance on every call; nothing is cached or shared.
   */
  public static WsClientDAO get() 
  {
    return new WsClientDAO();
  }

  public WsClientDAO() 
  {
    super(WsClient.class, "WsClient");
  }

  /*
   * LOADING ==================================================================
   */
  
  public WsClient loadByProgram(String vendorId, String programId) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.by.vendor.program", getMap());
    query.setValue(WsDef.VENDOR_ID, vendorId);
    query.setValue(WsDef.PROGRAM_ID, programId);
    query.run();
    // A missing row gives the caller null instead of an exception, while query failures still
    // propagate.
    if (null == query.getResult()) return null;
    return (WsClient) query.getResult();
  }
  
  /**
   * Create and Get the Map for the WS Client Type
   * 
   * @return DbObjectMap
   */
  public DbObjectMap getMap()
  {
    // The map is fetched from the factory on each call, so every query in this class uses the
    // mapping built from the WsClient annotations.
    DbObjectMap map = AnnotationMappingFactory.getMap(WsClient.class);
    return map;
  }

}
