/*
 * Singleton service that looks up doc-type handlers, hands out one cached Index per virtual
 * installation and index name, and queues index update events. serviceStartup creates both maps
 * and registers every extension under the doc-type handler extension point, keyed by getDocType.
 * Lookups before startup therefore hit null maps. getIndex builds each IndexImpl at most once
 * under the service's monitor. The insert, update and delete registration methods all go through
 * registerEvent. It writes one ft_index_update_event row holding the doc type, the handler's id
 * string, the event's one-letter code and the current date.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.platform.BbServiceException;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.fulltextsearch.DocTypeHandler;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.Index;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FullTextSearchServiceImpl
  implements FullTextSearchService, SingletonService
{
  private Map<String, IndexImpl> _indexLookupMap = null;

  private Map<String, DocTypeHandler> _docTypeHandlerMap = null;

  /**
   * The constants are stored in event_type by their one-letter code, so toString returns the code,
   * not the constant name.
   */
  public static enum FullTextEventType
  {
    Insert("I"), 

    Update("U"), 

    Delete("D");

    private final String _operationCode;

    private FullTextEventType(String operationCode) { this._operationCode = operationCode; }

    public String toString()
    {
      return this._operationCode;
    }

    /**
     * Compares the code with each constant's code in turn, so fromString("U") returns Update; a
     * null or unknown code such as "X" matches nothing and throws InstantiationException.
     */
    public static FullTextEventType fromString(String operationCode) throws InstantiationException {
      for (FullTextEventType type : values()) {
        if (type.toString().equals(operationCode)) {
          return type;
        }
      }
      throw new InstantiationException("Invalid operation code specified: \"" + operationCode + "\"");
    }
  }

  /**
   * Returns null for an unregistered doc type; registerEvent checks for that.
   */
  public DocTypeHandler getDocTypeHandler(String docType)
  {
    return (DocTypeHandler)this._docTypeHandlerMap.get(docType);
  }

  public Index getIndex(String name)
    throws FullTextSearchException
  {
    // The whole check-then-create runs under the service's monitor. Two callers asking for the
    // same key therefore share one IndexImpl, whose constructor opens the directory and registers
    // a cache listener.
    synchronized (this) {
      VirtualInstallation vInst = null;
      try {
        ContextManager cMgr = ContextManagerFactory.getInstance();
        vInst = cMgr.getContext().getVirtualInstallation();
      } catch (Exception e) {
        throw new FullTextSearchException(e);
      }

      // Indexes are cached per virtual installation and index name
      String key = vInst.getBbUid() + ":" + name;
      // For example, installation uid "vi1" and name "course" give the key "vi1:course", so the
      // same name in another installation gets its own IndexImpl.
      IndexImpl _ii = (IndexImpl)this._indexLookupMap.get(key);
      if (_ii == null)
      {
        _ii = new IndexImpl(vInst, name);

        this._indexLookupMap.put(key, _ii);
      }
      return _ii;
    }
  }

  /**
   * Works on the current installation's IndexImpl, building it first if needed; that object stays
   * in the cache after its directory is recreated.
   */
  public void recreateIndex(String name)
    throws FullTextSearchException
  {
    IndexImpl _ii = (IndexImpl)getIndex(name);
    _ii.recreateIndex();
  }

  public Collection<DocTypeHandler> getDoctypeHandlers() {
    // HashMap.values is a live view, so handlers registered later also appear in it.
    return this._docTypeHandlerMap.values();
  }

  public Class<?> getServiceInterface() {
    return getClass();
  }

  public void serviceInit(ConfigurationService config) throws InitializationException, BbServiceException
  {
  }

  /**
   * The maps are emptied but kept, so lookups after shutdown find nothing instead of failing on
   * null.
   */
  public void serviceShutdown() throws BbServiceException {
    this._indexLookupMap.clear();
    this._docTypeHandlerMap.clear();
  }

  /**
   * New maps are created on every startup, so a restart drops all cached indexes and reads the
   * handler extensions again.
   */
  public void serviceStartup() throws BbServiceException {
    this._indexLookupMap = new HashMap();
    this._docTypeHandlerMap = new HashMap();

    Collection<DocTypeHandler> docTypeHandlers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.fullTextSearchDocTypeHandler");

    for (DocTypeHandler docTypeHandler : docTypeHandlers) {
      LogServiceFactory.getInstance().logInfo("FullTextSearchServiceImpl.serviceStartup(): registering docTypeHandler " + docTypeHandler.getDocType());

      registerDocTypeHandler(docTypeHandler);
    }
  }

  /**
   * Keyed by doc type; registering a second handler for the same type replaces the first.
   */
  public void registerDocTypeHandler(DocTypeHandler handler)
  {
    this._docTypeHandlerMap.put(handler.getDocType(), handler);
  }

  public void registerInsertEvent(String docType, Id id)
    throws FullTextSearchException
  {
    registerEvent(docType, id, FullTextEventType.Insert);
  }

  public void registerUpdateEvent(String docType, Id id)
    throws FullTextSearchException
  {
    registerEvent(docType, id, FullTextEventType.Update);
  }

  public void registerDeleteEvent(String docType, Id id)
    throws FullTextSearchException
  {
    registerEvent(docType, id, FullTextEventType.Delete);
  }

  public void clearAllIndexes()
  {
    // Drops only the cached IndexImpl objects; the next getIndex for each key constructs a new
    // one.
    this._indexLookupMap.clear();
  }

  private void registerEvent(String docType, Id id, FullTextEventType event)
    throws FullTextSearchException
  {
    // The handler is resolved before any database work, so an unknown doc type fails without
    // opening a connection.
    DocTypeHandler handler = getDocTypeHandler(docType);

    if (null == handler) {
      throw new FullTextSearchException("Unable to determine doctype handler for " + docType);
    }

    String idString = handler.getIdString(id);

    String eventsPopulateStmt = "INSERT INTO ft_index_update_event( document_type,  document_id, event_type,  event_date )  VALUES (?, ?, ?, ?)";

    PreparedStatement eventsPopulatePreparedStmt = null;
    Connection con = null;
    try
    {
      // The statement and the connection are both released in the finally block, including when
      // the insert fails.
      con = ConnectionManager.getDefaultConnection();

      eventsPopulatePreparedStmt = con.prepareStatement(eventsPopulateStmt);

      eventsPopulatePreparedStmt.setString(1, docType);
      eventsPopulatePreparedStmt.setString(2, idString);
      eventsPopulatePreparedStmt.setString(3, event.toString());
      eventsPopulatePreparedStmt.setDate(4, new Date(System.currentTimeMillis()));

      eventsPopulatePreparedStmt.executeUpdate();
    }
    catch (Exception e)
    {
      // The details are logged before the exception is rethrown wrapped in
      // FullTextSearchException.
      LogServiceFactory.getInstance().logError("The index event of id: " + idString + ", doc type: " + docType + ", event type:" + event.toString() + " cannot be registered.", e);

      throw new FullTextSearchException(e);
    }
    finally {
      DbUtil.closeStatement(eventsPopulatePreparedStmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
