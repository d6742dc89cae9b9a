/*
 * Reads proxy tools from proxy_tools and moves them to and from an XML locator format. The load
 * methods fetch one tool by web-service client id, by navigation application or by GUID, the first
 * two through named external queries bound to the annotation map. saveAsXML gathers a tool, its
 * web-service client, its tool-provision link and its content handlers into a ProxyToolExportVO,
 * which buildProxyServerLocatorXML then writes. loadListFromXMLStream and parseProxyServerLocator
 * read the same element names back into value objects.
 */
package blackboard.platform.proxytool.dao;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.navigation.impl.NavigationApplicationDbMap;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.ProxyToolDef;
import blackboard.platform.proxytool.ProxyToolManager;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.impl.WsClientDAO;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProxyToolDAO extends SimpleDAO<ProxyTool> {
  
  /**
   * Parameter 1 is the Y/N availability value and parameter 2 the content handler handle. Every
   * course_contents row with that handle is updated, and none change if no row matches.
   */
  private static String UPDATE_CONTENT_AVAILABILITY = "UPDATE course_contents SET available_ind =? "
    + " WHERE cnthndlr_handle =?";
  
  /**
   * Alias for proxy_tools in the GUID select.
   */
  private static String PROXY_TOOL_ALIAS = "pt";
  
  /**
   * Creates a new DAO on each call, and nothing is cached between calls.
   */
  public static ProxyToolDAO get() {
    return new ProxyToolDAO();
  }
  
  public ProxyToolDAO() {
      super(ProxyTool.class, "ProxyTool");
  }
  
  public DbObjectMap getMap() {
      DbObjectMap map = AnnotationMappingFactory.getMap(ProxyTool.class);
      return map;
  }

  /**
   * Runs the named load.by.wsclient.id query with the id bound to the ws_client_pk1 column. It
   * returns null when the query yields no result, and otherwise the loaded tool.
   */
  public ProxyTool loadByWsClientId(int id)
      throws PersistenceException {
      
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "webservice/proxytool/load.by.wsclient.id", getMap());
    query.setValue(ProxyToolColumnDef.WS_CLIENT_PK1, id);
    query.run();
    if (null == query.getResult()) {
        return null;
    } else {
        return (ProxyTool) query.getResult();
    }
  }
  
  /**
   * Adds the navigation application map so the query can reach that table, then binds the
   * application value under that table's name rather than under a column name. It returns null
   * when nothing matches.
   */
  public ProxyTool loadByApplication(String application) throws PersistenceException {
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "webservice/proxytool/load.by.application", getMap());
    
    String applTablename = NavigationApplicationDbMap.MAP.getTableName();
    query.addMap(NavigationApplicationDbMap.MAP);
    query.setValue(applTablename, application);
    
    query.run();
    if (null == query.getResult()) {
        return null;
    } else {
        return (ProxyTool) query.getResult();
    }
    
  }
  
  /**
   * Filters on the our_guid column by exact value and returns the loaded row cast to ProxyTool.
   */
  public ProxyTool loadByGUID(String guid) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), PROXY_TOOL_ALIAS);
    query.addWhere(ProxyToolColumnDef.GUID, guid);
    return (ProxyTool) getDAOSupport().load(query);    
  }
  
  /**
   * Sets the availability of all course contents using the given content handler.
   */
  public void updateContentAvailabilityForHandle(String handle, boolean available) throws PersistenceRuntimeException {
    
    try {
      
      JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_CONTENT_AVAILABILITY);
      // The availability column stores Y or N, so true becomes "Y" and false becomes "N".
      query.setString(1, (available) ? "Y" : "N");
      query.setString(2, handle);
      query.executeUpdate();
    
    } catch(RuntimeException re) {
      // Runtime failures from the JDBC helper are rethrown as PersistenceRuntimeException, with
      // the original kept as the cause.
      throw new PersistenceRuntimeException(re);
    }
  }

  
  /**
   * Root element name for a set of exported tools. loadListFromXML rejects any document whose root
   * has another name, so export and import must agree on it.
   */
  private final String STR_XML_PROXYTOOLS = "PROXYTOOLS";
  
  /**
   * Calls intValue() directly on ws_client_pk1, so that value must be set. A null result from
   * loading the client raises PersistenceException.
   */
  public Element saveAsXML(ProxyTool pt, Document doc)
      throws PersistenceException {
    
    WsClient cl = WsClientDAO.get().loadById(Id.generateId(WsClient.DATA_TYPE, pt.get_ws_client_pk1().intValue()));
    
    if (cl == null) {
      throw new PersistenceException("Failed to load WsClient for " + pt);
    }
    
    String registrationUrl = null;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance(); 
    // The registration URL comes from the tool's link of type tool-provision and stays null when
    // the tool has no such link.
    ProxyLink link = ptManager.loadLinkByType(pt.getId(), "tool-provision", null);
    if (link != null) {
      registrationUrl = link.get_url();
    }
    
    ProxyToolExportVO exp = new ProxyToolExportVO();
    exp.setBaseUrl(pt.get_baseurl());
    exp.setProgram(cl.getProgramId());
    exp.setVendor(cl.getVendorId());
    exp.setRegistrationUrl(registrationUrl);
    exp.setVersion(pt.get_version());
    
    // Content handler handles are copied only when the definition lists some, so a null list
    // leaves the export's handles unset.
    ProxyToolDef ptDef = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    List<ContentHandler> contentHandlers = ptDef.getContentHandlers();
    
    if (contentHandlers != null) {
      List<String> handles = new ArrayList<String>();
      for (ContentHandler ch : contentHandlers) {
        handles.add(ch.getHandle());
      }
      exp.setContentHandles(handles);
    }

    Element rootElement = buildProxyServerLocatorXML(doc, exp);

    return rootElement;
  }
  
  /**
   * Writes the five locator values in a fixed order and adds a content-handles block only for a
   * non-null, non-empty handle list. Vendor and program become vendor-code and tool-code, the
   * names parseProxyServerLocator reads back. The returned element is created by doc but not
   * attached to it, so the caller appends it.
   */
  public Element buildProxyServerLocatorXML(Document doc, ProxyToolExportVO exp) {
    
    Element rootElement = doc.createElement("proxy-tool-locator");
    XmlUtil.buildChildValueElement(doc, rootElement, "base-url", exp.getBaseUrl());
    XmlUtil.buildChildValueElement(doc, rootElement, "registration-url", exp.getRegistrationUrl());
    XmlUtil.buildChildValueElement(doc, rootElement, "tool-version", exp.getVersion());
    XmlUtil.buildChildValueElement(doc, rootElement, "vendor-code", exp.getVendor());
    XmlUtil.buildChildValueElement(doc, rootElement, "tool-code", exp.getProgram());
    
    List<String> handles = exp.getContentHandles();
    if (handles != null && handles.size() > 0) {
      Element contentHandles = XmlUtil.buildElement(doc, "content-handles", null);
      
      for (String handle : handles) {
        XmlUtil.buildChildElement(doc, contentHandles, "content-handle", handle);
      }
     
      rootElement.appendChild(contentHandles);
    }
    
    return rootElement;

  }
  
  /**
   * Wraps one locator per tool in a PROXYTOOLS element, in the set's iteration order. An empty set
   * yields an empty root, and a failure on any tool ends the whole export with that exception.
   */
  public Element saveAsXML(Set<ProxyTool> pts, Document doc) throws PersistenceException {
    Element rootElement = doc.createElement(STR_XML_PROXYTOOLS);
    Iterator<ProxyTool> i = pts.iterator();
    while (i.hasNext()) {
      ProxyTool pt = i.next();
      rootElement.appendChild(saveAsXML(pt, doc));
    }
    return rootElement;
  }
  
  /**
   * Any failure surfaces as PersistenceException with the original cause, including a malformed
   * stream or a wrong root name.
   */
  public Set<ProxyToolExportVO> loadListFromXMLStream(InputStream inStream)
      throws PersistenceException {
      try {
          return loadListFromXML(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
      } catch (Exception e) {
          throw new PersistenceException("Unable to parse provided InputStream.", e);
      }
  }
  
  /**
   * Only direct element children count, so whitespace and comment nodes are skipped. Every element
   * child is parsed as a locator whatever its name, and the results go into a HashSet, so their
   * order is lost.
   */
  private Set<ProxyToolExportVO> loadListFromXML(Element rootElement) {
      if (!rootElement.getNodeName().equals(STR_XML_PROXYTOOLS)) {
          throw new IllegalArgumentException();
      }
      
      HashSet<ProxyToolExportVO> tools = new HashSet<ProxyToolExportVO>();
      
      NodeList childList = rootElement.getChildNodes();
      
      for (int nLoop=0; nLoop < childList.getLength(); nLoop++) {

          Node childNode = childList.item(nLoop);
          if( childNode instanceof Element ) {
              
            ProxyToolExportVO pt = parseProxyServerLocator((Element)childNode);
            tools.add(pt);
            
          }
      }
      
      return tools;   
  }
  
  /**
   * Reads each value by the element name that buildProxyServerLocatorXML writes. The handle list
   * is set only when a content-handles element is present, and in that case it may be empty.
   */
  public ProxyToolExportVO parseProxyServerLocator(Element el) {
    
    ProxyToolExportVO pt = new ProxyToolExportVO();  
    
    pt.setBaseUrl(XmlUtil.getValueElementValue(el, "base-url"));
    pt.setRegistrationUrl(XmlUtil.getValueElementValue(el, "registration-url"));
    pt.setProgram(XmlUtil.getValueElementValue(el, "tool-code"));
    pt.setVendor(XmlUtil.getValueElementValue(el, "vendor-code"));
    pt.setVersion(XmlUtil.getValueElementValue(el, "tool-version"));
    
    Element handles = XmlUtil.getFirstNamedElement(el, "content-handles");
    if (handles != null) {
      
      List<String> content_handles = new ArrayList<String>();
      
      // getElementsByTagName matches content-handle elements at any depth under content-handles,
      // not only direct children.
      NodeList childList = handles.getElementsByTagName("content-handle");
      
      for (int nLoop=0; nLoop < childList.getLength(); nLoop++) {

        Node childNode = childList.item(nLoop);
        if( childNode instanceof Element ) {            
          content_handles.add(XmlUtil.getElementValue((Element)childNode));
        }
      }
      
      pt.setContentHandles(content_handles);            
    }
        
    return pt;  
  }
}
