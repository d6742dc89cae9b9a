/*
 * Data access for WsSession rows, with a single lookup that binds a session id into a named
 * external query run against the annotation-based map.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsSession;

public class WsSessionDAO extends SimpleDAO<WsSession>
{

  /**
   * Each call builds a new DAO; no instance is shared.
   */
  public static WsSessionDAO get() 
  {
    return new WsSessionDAO();
  }

  public WsSessionDAO() 
  {
    super(WsSession.class, "WsSession");
  }

  /**
   * Create and Get the Map for the WS Session Type
   * 
   * @return DbObjectMap
   */
  public DbObjectMap getMap()
  {
    // The mapping comes from the WsSession annotations, so the column names here follow the WsDef
    // constants.
    DbObjectMap map = AnnotationMappingFactory.getMap(WsSession.class);
    return map;
  }
  
  /*
   * LOADING ==================================================================
   */
  
  public WsSession loadBySessionId(String sessionId) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.session.by.sessionid", getMap());
    query.setValue(WsDef.SESSION_ID, sessionId);
    query.run();
    // An unknown session id gives null, while persistence errors propagate to the caller.
    if (null == query.getResult()) return null;
    return (WsSession) query.getResult();
  }
  
}
