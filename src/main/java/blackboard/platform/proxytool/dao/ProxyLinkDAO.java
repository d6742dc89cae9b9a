package blackboard.platform.proxytool.dao;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

/**
 * A new instance is made on each get; there is no shared state.
 */
public class ProxyLinkDAO extends SimpleDAO<ProxyLink> {
  public static ProxyLinkDAO get() {
    return new ProxyLinkDAO();
  }
  
  public ProxyLinkDAO() {
      super(ProxyLink.class, "ProxyLink");
  }
  
  public DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(ProxyLink.class);
    return map;
  }
  /**
   * Loads the link that matches the given parameters.
   * 
   * @param proxyToolId
   *          The proxy tool that the link is for.
   * @param linkType
   *          The link type we want to retrieve.
   * @param contentHandlerId
   *          The optional content handler for this link.
   * @return The proxy link that matches the given parameters, or null if none.
   * @throws PersistenceException
   *           When there is a db error.
   */
  public ProxyLink load_by_type(int proxyToolId, String linkType, Integer contentHandlerId) throws PersistenceException  {
    // A null handler selects the query without a handler filter. The handler query also requires a
    // content_handlers_pk1 value.
    String queryName;
    if(contentHandlerId == null){
        queryName = "webservice/proxytool/load.by.type";
    }else{
        queryName = "webservice/proxytool/load.by.type.handler";
    }

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName, getMap());
    
    query.setValue("proxy_tools_pk1", proxyToolId);
    query.setValue("link_type", linkType);
    if(contentHandlerId != null){
        query.setValue("content_handlers_pk1", contentHandlerId.intValue());
    }
    query.run();
    // The result is cast to a single ProxyLink, so the query is expected to return at most one
    // row.
    if (null == query.getResult()) {
        return null;
    }

    return (ProxyLink) query.getResult();
  }
}
