/*
 * Manages the lifecycle of proxy tools: installing them, moving them between available,
 * unavailable and inactive, reregistering, deleting, and loading them through a cache. Each state
 * change follows the same path. It loads the tool, persists the new flags through ProxyToolDAO and
 * refreshes PTCacheHelper, then calls the tool server's "state-change" action through
 * ProxyToolUtil.sendSimpleRequest. After that it updates navigation applications, navigation or
 * palette items, content handlers and content availability, and finally refreshes the platform
 * loaders. The definition is rebuilt from the tool after the flags are persisted, so later steps
 * see the new state. Status codes are 0 for success, 1 for a null id or unknown tool, and 2 when
 * the remote call fails but the local change went ahead.
 */
package blackboard.platform.proxytool.impl;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.persist.navigation.PaletteItemDbLoader;
import blackboard.persist.navigation.PaletteItemDbPersister;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleCache;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.proxytool.PTCacheHelper;
import blackboard.platform.proxytool.ProxyToolDef;
import blackboard.platform.proxytool.ProxyToolManager;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyLinkDAO;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProxyToolManagerImpl implements ProxyToolManager
{
  /**
   * Shared by the loader methods, which log persistence failures here and return null instead of
   * throwing.
   */
  private static LogService LOG = LogServiceFactory.getInstance();

  /**
   * Builds a new tool record from the definition with every state flag off: inactive, unavailable,
   * no SSL, no click-through required, not available by default in courses and no pending events.
   * It persists and caches the record and returns its guid, or returns null for a null definition.
   */
  @Override
  public String installTool(ProxyToolDef def)
  {
    if (def == null) { return null;
    }
    ProxyTool pt = new ProxyTool();
    pt.setId(def.getPk1());
    pt.set_active_ind(false);
    pt.set_available_ind(false);
    pt.set_ssl_ind(false);
    pt.set_baseurl(def.getBaseUrl());
    pt.set_ssl_baseurl(def.getSslBaseUrl());
    pt.set_icon_baseurl(def.getIconBaseUrl());
    pt.set_icon_ssl_baseurl(def.getIconSslBaseUrl());
    pt.set_server_to_server_baseurl(def.getServerToServerBaseUrl());
    pt.set_bundle(def.getBundle());
    pt.set_click_req_ind(false);
    pt.set_click_through_message(def.getClickThroughMessage());
    pt.set_our_guid(def.getOurGuid());
    pt.set_version(def.getVersion());

    pt.setLtiVersion(def.getLtiVersion());
    pt.set_ws_client_pk1( ProxyToolUtil.getInstance().idToInteger(def.getWsClientPk1()) );
    pt.set_course_org_def_avail_ind( false );

    pt.setDigestAlgorithm(def.getDigestAlgorithm());
    pt.setOutboundMessageSecurity(def.getOutboundMessageSecurity());
    pt.setOutboundWebserviceSecurity(def.getOutboundWebserviceSecurity());
    pt.setPendingEventsInd( false );

    // When the definition names neither outbound security setting, the basic hash message security
    // is used so the tool never ends up with both unset.
    if ((pt.getOutboundMessageSecurity() == null) && (pt.getOutboundWebserviceSecurity() == null))
    {
      pt.setOutboundMessageSecurity("lti_basic_hash_message_security");
    }

    // Persisting may assign the id. The cache entry is refreshed only when an id exists, while the
    // addToCache call with no application key runs in every case.
    ProxyToolDAO.get().persist(pt);
    if (null != pt.getId()) {
      PTCacheHelper.updateCache(pt);
    }
    PTCacheHelper.addToCache(null, pt);
    return pt.get_our_guid();
  }

  /**
   * Returns 1 for a null id or unknown tool and 0 otherwise. Unlike the inactive and unavailable
   * paths, a failed remote state change throws ValidationException instead of returning 2, and it
   * does so before any local flag is written.
   */
  @Override
  public int makeToolAvailable(Id id)
    throws ValidationException, PersistenceException, InitializationException
  {
    int result = 0;
    if (id == null) { return 1;
    }
    ProxyTool pt = loadToolById(id);
    if (pt == null) { return 1;
    }
    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // A tool that is already active and available is not registered again: its bundles are flushed
    // and its deferred events are sent. With a null definition there are no vendor or program ids,
    // so only the flush runs.
    if ((def == null) || ((def.isActive()) && (def.isAvailable())))
    {
      flushPTBundles(pt);

      if (def != null) {
        ProxyToolUtil.getInstance().sendDeferredEvents(def.getVendorId(), def.getProgramId());
      }
      return result;
    }

    // The state-change action is optional. Without it the tool becomes available locally without
    // contacting its server.
    String makeAvailableAction = def.getRawHttpActionUrl("state-change");
    if (makeAvailableAction != null)
    {
      HashMap<String, String> extraArgs = new HashMap<String, String>();
      extraArgs.put("state", "available");
      boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(pt, makeAvailableAction, extraArgs, null, null, "state-change");
      if (!stateChangeResult) {
        throw new ValidationException("Cannot make a tool available if we cannot communicate with the proxy tool server");
      }
    }

    pt.set_active_ind(true);
    pt.set_available_ind(true);
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);

    // The definition is rebuilt so it reflects the flags just saved. Its HTTP actions are then
    // stored as proxy links; "remove" and "config" get the "returntolist" return type and all
    // other actions get none.
    def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    Hashtable<String, String> actions = def.getHttpActions();
    if (actions != null)
    {
      for (Map.Entry<String, String> entry : actions.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (key.equals("remove"))
          addProxyLink(pt, key, value, "returntolist");
        else if (key.equals("config"))
          addProxyLink(pt, key, value, "returntolist");
        else {
          addProxyLink(pt, key, value, null);
        }
      }
    }
    // All persisters and loaders below come from the virtual installation of the current context.
    VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();

    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);

    NavigationItemDbPersister navPersister = (NavigationItemDbPersister)bbpm.getPersister("NavigationItemDbPersister");

    NavigationItemDbLoader navLoader = (NavigationItemDbLoader)bbpm.getLoader("NavigationItemDbLoader");

    NavigationApplicationDbPersister appPersister = (NavigationApplicationDbPersister)bbpm.getPersister("NavigationApplicationDbPersister");

    ContentHandlerDbPersister chp = (ContentHandlerDbPersister)bbpm.getPersister("ContentHandlerDbPersister");

    ContentHandlerDbLoader chLoader = (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");

    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    Iterator<ContentHandler> chs;
    ContentHandler ch;
    // A handler whose handle is already stored reuses that record's id, so persist updates it
    // instead of adding a duplicate. If that record belongs to another proxy tool,
    // ValidationException stops the whole call. KeyNotFoundException only means the handler is
    // new.
    if ((allContentHandlers != null) && (allContentHandlers.size() > 0))
    {
      chs = allContentHandlers.iterator();
      while (chs.hasNext())
      {
        ch = chs.next();
        try
        {
          ContentHandler oldHandler = chLoader.loadByHandle(ch.getHandle());
          if (oldHandler != null)
          {
            ch.setId(oldHandler.getId());
            if (!oldHandler.getProxyToolId().equals(def.getPk1()))
              throw new ValidationException("Attempting to use an already registered content handler by a different proxy tool (" + ch.getHandle() + "," + def.getPk1() + ")");
          }
        }
        catch (KeyNotFoundException knfe) {
        }
        // The first persist assigns the id that the placeholder substitution below needs for new
        // handlers.
        ch.setProxyToolId(def.getPk1());
        ch.isAvailable(true);
        chp.persist(ch);
        // Substitute the persisted handler id into its action and icon URLs
        String action = ch.getHttpActionCreate();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setHttpActionCreate(action);
        }
        action = ch.getHttpActionModify();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setHttpActionModify(action);
        }
        action = ch.getHttpActionRemove();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setHttpActionRemove(action);
        }
        action = ch.getHttpActionView();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setHttpActionView(action);
        }
        action = ch.getIconList();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setIconList(action);
        }
        action = ch.getIconToolbar();
        if (action != null) {
          action = action.replace("@X@ContentHandlerID@X@", ch.getId().toExternalString());
          ch.setIconToolbar(action);
        }
        // A second persist stores the URLs now carrying the real handler id.
        chp.persist(ch);
      }
    }

    List<NavigationApplication> applications = def.getApplications();
    if (applications != null) {
      Iterator<NavigationApplication> i = applications.iterator();
      while (i.hasNext()) {
        NavigationApplication ap = i.next();
        appPersister.persist(ap);
      }
    }
    // Each item is forced visible. If the insert throws PersistenceException, the stored item with
    // the same internal handle is looked up; its id is copied and the item is persisted again as
    // an update. When no such item exists the original exception is rethrown.
    List<NavigationItem> navLinks = def.getNavigationLinks();
    NavigationItem ni;
    if (navLinks != null)
    {
      for (Iterator<NavigationItem> i = navLinks.iterator(); i.hasNext(); )
      {
        ni = i.next();
        ni.setIsVisible(true);
        try
        {
          navPersister.persist(ni);
        }
        catch (PersistenceException pe) {
          NavigationItem niInDb = navLoader.loadByInternalHandle(ni.getInternalHandle());
          if (niInDb != null) {
            ni.setId(niInDb.getId());
            navPersister.persist(ni); continue;
          }
          throw pe;
        }
      }
    }

    // Each proxy navigation link first resolves its content handler id. An existing link with the
    // same tool, link type and handler lends its id, so repeated registration overwrites the link
    // instead of duplicating it.
    List<ProxyLink> navProxyLinks = def.getProxyNavigationLinks();
    if (navProxyLinks != null)
    {
      for (Iterator<ProxyLink> pls = navProxyLinks.iterator(); pls.hasNext(); )
      {
        ProxyLink pl = pls.next();
        pl.setResolvedContentHandlerId();
        ProxyLink oldPl = ProxyLinkDAO.get().load_by_type(pl.get_proxy_tools_pk1(), pl.get_link_type(), pl.get_content_handlers_pk1());
        if (oldPl != null) {
          pl.setId(oldPl.getId());
        }
        ProxyLinkDAO.get().persist(pl);
      }
    }
    // The final steps run only after all records are saved: flush bundles, mark the handlers'
    // content available, refresh the loaders, then deliver the deferred events.
    flushPTBundles(pt);

    updateContentAvail(def, true);
    invalidateCaches();
    ProxyToolUtil.getInstance().sendDeferredEvents(def.getVendorId(), def.getProgramId());
    return result;
  }

  /**
   * Flushes the cached resource bundle, keyed by the tool's guid, for each locale recorded for the
   * tool, then clears that locale list. The flush sits in the loop's update clause, so it runs
   * after each next() call while the loop body only advances the iterator.
   */
  private void flushPTBundles(ProxyTool pt)
  {
    List<BbLocale> bundles = PTCacheHelper.getBbLocalesForPt(pt.getId());

    BbLocale locale;
    for (Iterator<BbLocale> it = bundles.iterator(); it.hasNext(); BundleCache.getInstance().flushBundleByLocale(locale.getLocale(), pt.get_our_guid()))
    {
      locale = it.next();
    }

    PTCacheHelper.flushBbLocaleToCache(pt.getId());
  }

  /**
   * Creates or updates the link of the given type for the tool, with no content handler. A null
   * URL does nothing. The link is always submitted by POST with no target location, and any
   * previous values are overwritten.
   */
  @Override
  public void addProxyLink(ProxyTool pt, String linkType, String url, String return_type)
  {
    if (url == null) { return;
    }
    ProxyLink link = loadLinkByType(pt.getId(), linkType, null);
    if (link == null) {
      link = new ProxyLink();
    }
    link.set_link_type(linkType);
    link.set_proxy_tools_pk1(ProxyToolUtil.getInstance().idToInteger(pt.getId()));
    link.set_submit_method(ProxyLink.SubmitMethodType.POST);
    link.set_target_location(null);
    link.set_url(url);
    link.set_return_type(return_type);
    ProxyLinkDAO.get().persist(link);
  }

  /**
   * Acts only when a definition exists and the tool is active or available; otherwise it returns 0
   * without changes. The local flags are saved before the remote call, so a failed remote call
   * returns 2 while the tool stays inactive locally.
   */
  @Override
  public int makeToolInactive(Id id)
    throws ValidationException, PersistenceException, InitializationException
  {
    int result = 0;
    if (id == null) { return 1;
    }
    ProxyTool pt = loadToolById(id);
    if (pt == null) { return 1;
    }
    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    if ((def != null) && ((def.isActive()) || (def.isAvailable())))
    {
      pt.set_active_ind(false);
      pt.set_available_ind(false);
      ProxyToolDAO.get().persist(pt);
      PTCacheHelper.updateCache(pt);

      def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
      String makeAvailableAction = def.getRawHttpActionUrl("state-change");
      if (makeAvailableAction != null)
      {
        HashMap<String, String> extraArgs = new HashMap<String, String>();
        extraArgs.put("state", "inactive");
        boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(pt, makeAvailableAction, extraArgs, null, null, "state-change");
        if (!stateChangeResult) {
          result = 2;
        }
      }

      VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();

      BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);

      NavigationApplicationDbPersister appPersister = (NavigationApplicationDbPersister)bbpm.getPersister("NavigationApplicationDbPersister");

      List<NavigationApplication> applications = def.getApplications();
      NavigationApplication ap;
      if (applications != null) {
        Iterator<NavigationApplication> i = applications.iterator();
        while (i.hasNext()) {
          ap = i.next();
          Id apId = ap.getId();
          // Only applications that already have a stored id are updated; unsaved ones in the
          // definition are skipped.
          if ((apId != null) && (!apId.equals(Id.UNSET_ID))) {
            // A zero enabled mask is what the disable paths in this class write.
            ap.setIsEnabledMask(new Mask(0));
            ap.setProxyToolId(def.getPk1());
            appPersister.persist(ap);
          }
        }
      }

      List<NavigationItem> navLinks = def.getNavigationLinks();
      NavigationItem ni;
      PaletteItem pi;
      if (navLinks != null)
      {
        for (Iterator<NavigationItem> i = navLinks.iterator(); i.hasNext(); ) {
          ni = i.next();
          // Palette items are found by the navigation item's internal handle. A failure for one
          // item is ignored so the remaining items are still disabled.
          try
          {
            pi = PaletteItemDbLoader.Default.getInstance().loadByInternalHandle(ni.getInternalHandle());
            pi.setIsEnabled(false);
            PaletteItemDbPersister.Default.getInstance().persist(pi);
          }
          catch (PersistenceException pe)
          {
          }
        }
      }

      ContentHandlerDbPersister chp = (ContentHandlerDbPersister)bbpm.getPersister("ContentHandlerDbPersister");

      ContentHandlerDbLoader chLoader = (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");

      List<ContentHandler> allContentHandlers = def.getContentHandlers();
      if ((allContentHandlers != null) && (allContentHandlers.size() > 0))
      {
        for (Iterator<ContentHandler> chs = allContentHandlers.iterator(); chs.hasNext(); ) {
          ContentHandler ch = chs.next();
          // Only handlers already stored are marked unavailable; a missing handle is skipped.
          try
          {
            ContentHandler chInDb = chLoader.loadByHandle(ch.getHandle());
            chInDb.isAvailable(false);
            chp.persist(chInDb);
          }
          catch (KeyNotFoundException knfe) {
          }
        }
      }
      updateContentAvail(def, false);
      invalidateCaches();
    }
    return result;
  }

  /**
   * "Unavailable" here means active but not available, so this call also makes an inactive tool
   * active. It returns 0 early when the tool is already in that state or has no definition. A
   * failed remote call gives 2 after the local change, and the disabling steps match
   * makeToolInactive.
   */
  @Override
  public int makeToolUnavailable(Id id)
    throws ValidationException, PersistenceException, InitializationException
  {
    int result = 0;
    if (id == null) { return 1;
    }
    ProxyTool pt = loadToolById(id);
    if (pt == null) { return 1;
    }
    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    if ((def == null) || ((def.isActive()) && (!def.isAvailable())))
    {
      return result;
    }
    pt.set_available_ind(false);
    pt.set_active_ind(true);
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);

    def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    String makeAvailableAction = def.getRawHttpActionUrl("state-change");
    if (makeAvailableAction != null)
    {
      HashMap<String, String> extraArgs = new HashMap<String, String>();
      extraArgs.put("state", "unavailable");
      boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(pt, makeAvailableAction, extraArgs, null, null, "state-change");
      if (!stateChangeResult) {
        result = 2;
      }
    }
    VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();

    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);

    NavigationApplicationDbPersister appPersister = (NavigationApplicationDbPersister)bbpm.getPersister("NavigationApplicationDbPersister");

    ContentHandlerDbPersister chp = (ContentHandlerDbPersister)bbpm.getPersister("ContentHandlerDbPersister");

    List<NavigationApplication> applications = def.getApplications();
    NavigationApplication ap;
    PaletteItem pi;
    if (applications != null) {
      for (Iterator<NavigationApplication> i = applications.iterator(); i.hasNext(); ) {
        ap = i.next();
        Id apId = ap.getId();
        if ((apId != null) && (!apId.equals(Id.UNSET_ID))) {
          ap.setIsEnabledMask(new Mask(0));
          ap.setProxyToolId(def.getPk1());
          appPersister.persist(ap);
        }
      }
    }

    List<NavigationItem> navLinks = def.getNavigationLinks();
    NavigationItem ni;
    if (navLinks != null)
    {
      for (Iterator<NavigationItem> i = navLinks.iterator(); i.hasNext(); ) {
        ni = i.next();
        try
        {
          pi = PaletteItemDbLoader.Default.getInstance().loadByInternalHandle(ni.getInternalHandle());
          pi.setIsEnabled(false);
          PaletteItemDbPersister.Default.getInstance().persist(pi);
        }
        catch (PersistenceException pe)
        {
        }
      }
    }

    ContentHandlerDbLoader chLoader = (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");

    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    if ((allContentHandlers != null) && (allContentHandlers.size() > 0))
    {
      Iterator<ContentHandler> chs = allContentHandlers.iterator();
      while (chs.hasNext()) {
        ContentHandler ch = chs.next();
        try
        {
          ContentHandler chInDb = chLoader.loadByHandle(ch.getHandle());
          chInDb.isAvailable(false);
          chp.persist(chInDb);
        }
        catch (KeyNotFoundException knfe) {
      }
      }
    }
    updateContentAvail(def, false);
    invalidateCaches();
    return result;
  }

  /**
   * The tool is first made unavailable through whatever manager the factory supplies. Any nonzero
   * status aborts, including 2 for a failed remote call. The call returns false when the tool has
   * no "reregister" action, and otherwise returns the result of the remote request.
   */
  @Override
  public boolean reregisterTool(Id id, boolean isSecure)
    throws InitializationException, ValidationException, PersistenceException
  {
    ProxyToolManager ptm = ProxyToolManagerFactory.getInstance();
    int result = ptm.makeToolUnavailable(id);
    if (result != 0) {
      throw new ValidationException("Failed to make tool unavailable prior to reregistering.  Status: " + result);
    }

    ProxyTool pt = loadToolById(id);
    ProxyToolDef ptd = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    String reregisterAction = (ptd == null) ? null : ptd.getRawHttpActionUrl("reregister");
    if (reregisterAction == null) {
      return false;
    }

    String separator = "?";
    // 63 is the '?' character. A URL with no query gets "?regpass=…", and one that already has a
    // query gets "&regpass=…", followed in both cases by the tool consumer profile URL.
    if (reregisterAction.indexOf(63) != -1)
      separator = "&";
    WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
    reregisterAction = reregisterAction + separator + "regpass" + "=" + wsServiceManager.generateOnetimePassword() + "&" + "tcprofileurl" + "=" + UrlUtil.calculateFullUrl(null, isSecure, "webapps/ws/wsadmin/tcprofile", false);

    // The tool's web service client is flagged as allowed to reregister before the request goes
    // out, so the flag is already set when the server responds.
    WsClient cl = wsServiceManager.getClientById(ptd.getWsClientPk1());
    cl.setAllowReregisterInd(true);
    wsServiceManager.updateClient(cl);

    return ProxyToolUtil.getInstance().sendSimpleRequest(pt, reregisterAction, null, null, null, "reregister");
  }

  /**
   * Loads from the cache first and falls back to the DAO. Only a non-null result is added to the
   * cache. A PersistenceException is logged and gives null.
   */
  @Override
  public ProxyTool loadToolByWsClientId(Id wsClientId)
  {
    ProxyTool pt = PTCacheHelper.getFromCache(wsClientId);
    if (pt != null) {
      return pt;
    }
    try
    {
      pt = ProxyToolDAO.get().loadByWsClientId(ProxyToolUtil.getInstance().idToInteger(wsClientId));
      if (pt != null) {
        PTCacheHelper.addToCache(null, pt);
      }
      return pt;
    } catch (PersistenceException pe) {
      LOG.logError("Failed to load tool by WsClientId " + wsClientId, pe);
    }return null;
  }

  /**
   * Uses the same cache-then-DAO pattern keyed by guid, but here the DAO result is passed to the
   * cache without a null check.
   */
  @Override
  public ProxyTool loadToolByGuid(String guid)
  {
    ProxyTool pt = PTCacheHelper.getFromCacheWithGUID(guid);
    if (pt != null) {
      return pt;
    }
    try
    {
      pt = ProxyToolDAO.get().loadByGUID(guid);
      PTCacheHelper.addToCache(null, pt);
      return pt;
    } catch (PersistenceException pe) {
      LOG.logError("Failed to load tool by GUID: " + guid, pe);
    }return null;
  }

  @Override
  public ProxyTool loadToolById(Id ptId)
  {
    ProxyTool pt = PTCacheHelper.getFromCache(ptId);
    if (pt != null) {
      return pt;
    }
    try
    {
      pt = ProxyToolDAO.get().loadById(ptId);
      PTCacheHelper.addToCache(null, pt);
      return pt;
    }
    catch (PersistenceException pe) {
      LOG.logError("Failed to load tool by Id " + ptId, pe);
    }return null;
  }

  /**
   * Unlike the other loaders, this one caches the tool under the application name, so later
   * lookups by that name hit the cache. Each miss is logged at debug level.
   */
  @Override
  public ProxyTool loadToolByApplication(String application)
  {
    ProxyTool pt = PTCacheHelper.getFromCache(application);
    if (pt != null) {
      return pt;
    }
    LOG.logDebug("Failed to load proxy tool by application: " + application + " from cache.");
    try
    {
      pt = ProxyToolDAO.get().loadByApplication(application);
      PTCacheHelper.addToCache(application, pt);

      return pt;
    } catch (PersistenceException pe) {
      LOG.logError("Failed to load tool by application('" + application + "')", pe);
    }return null;
  }

  /**
   * Converts each stored tool to a definition and drops those for which no definition could be
   * built. Returns null when the DAO returns null or throws PersistenceRuntimeException.
   */
  @Override
  public List<ProxyToolDef> getAllTools()
  {
    try
    {
      List<ProxyTool> tools = ProxyToolDAO.get().loadAll();
      if (tools == null) { return null;
      }
      List<ProxyToolDef> allTools = new ArrayList<ProxyToolDef>();
      for (ProxyTool t : tools) {
        ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(t);
        if (def != null) {
          allTools.add(def);
        }
      }
      return allTools;
    } catch (PersistenceRuntimeException pe) {
      LOG.logError("Failed to retrieve all proxy tools", pe);
    }return null;
  }

  /**
   * Reads straight from the DAO without the cache or error handling, so exceptions reach the
   * caller.
   */
  @Override
  public List<ProxyTool> getAllRawTools()
  {
    return ProxyToolDAO.get().loadAll();
  }

  /**
   * Refreshes the platform loaders whose cached navigation, tab, module, palette and plug-in data
   * the state changes alter. Any exception is logged and swallowed, so a failed refresh never
   * undoes the state change that came before it.
   */
  private void invalidateCaches()
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    try
    {
      pm.refreshLoader("NavigationItemDbLoader");
      pm.refreshLoader("NavigationApplicationDbLoader");
      pm.refreshLoader("ModuleDbLoader");
      pm.refreshLoader("ModuleTypeDbLoader");
      pm.refreshLoader("TabDbLoader");
      pm.refreshLoader("TabLinkDbLoader");
      pm.refreshLoader("SponsorshipDbLoader");
      pm.refreshLoader("PaletteItemDbLoader");
      pm.refreshLoader("PlugInDbLoader");
    }
    catch (Exception e) {
      LOG.logError("Failed to invalidate caches", e);
    }
  }

  /**
   * The definition is loaded before the record is deleted because the remove action and the
   * content update need it. A failed remote remove gives 2, but local deletion, loader refresh,
   * cache removal and content unavailability still happen.
   */
  @Override
  public int deleteTool(Id ptId)
  {
    int result = 0;
    if (ptId == null) { return 1;
    }
    ProxyTool pt = loadToolById(ptId);
    if (pt == null) { return 1;
    }
    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    String removeAction = (def == null) ? null : def.getRawHttpActionUrl("remove");
    if (removeAction != null)
    {
      boolean remoteRemoveResult = ProxyToolUtil.getInstance().sendSimpleRequest(pt, removeAction, null, null, null, "remove");
      if (!remoteRemoveResult) {
        result = 2;
      }
    }
    ProxyToolDAO.get().deleteById(ptId);
    invalidateCaches();
    PTCacheHelper.removeFromCache(pt);

    if (def != null) {
      updateContentAvail(def, false);
    }
    return result;
  }

  /**
   * Converts both ids to integers for the DAO. A null content handler id is passed as null to
   * select links with no handler.
   */
  @Override
  public ProxyLink loadLinkByType(Id proxyToolId, String linkType, Id contentHandlerId)
  {
    try
    {
      ProxyLink link = ProxyLinkDAO.get().load_by_type(ProxyToolUtil.getInstance().idToInteger(proxyToolId), linkType, (contentHandlerId == null) ? null : Integer.valueOf(ProxyToolUtil.getInstance().idToInteger(contentHandlerId)));
      return link;
    } catch (PersistenceException pe) {
      LOG.logError("Failed to load proxy link by linktype", pe);
    }return null;
  }

  /**
   * Returns true after saving. A null message is stored as an empty string. Only
   * PersistenceRuntimeException is caught and turned into false.
   */
  @Override
  public boolean editUserAckSettings(boolean userAckRequired, String userAckMsgText, Id ptId)
  {
    try
    {
      ProxyTool pt = loadToolById(ptId);
      pt.set_click_req_ind(userAckRequired);
      if (userAckMsgText == null) { userAckMsgText = "";
      }
      pt.set_click_through_message(userAckMsgText);
      ProxyToolDAO.get().persist(pt);
      PTCacheHelper.updateCache(pt);
      return true;
    }
    catch (PersistenceRuntimeException e) {
      LOG.logError("Failed to save proxy tool - user acknowledgement message", e);
    }return false;
  }

  /**
   * Persists the tool and then refreshes the cache so lookups by id, guid or client see the new
   * values.
   */
  @Override
  public void updateTool(ProxyTool pt)
  {
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);
  }

  /**
   * Sets content availability once per handler handle. A null or empty handler list changes
   * nothing.
   */
  private void updateContentAvail(ProxyToolDef def, boolean avail) {
    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    Iterator<ContentHandler> chs;
    if ((allContentHandlers != null) && (allContentHandlers.size() > 0))
    {
      chs = allContentHandlers.iterator();
      while (chs.hasNext()) {
        ContentHandler ch = chs.next();
        String handle = ch.getHandle();
        ProxyToolDAO.get().updateContentAvailabilityForHandle(handle, avail);
      }
    }
  }

  /**
   * Maps the stored flags to the states the make* methods write. A null id gives null and an
   * unknown tool gives "doesnotexists". An inactive tool reports "inactive" whatever its
   * availability flag, and an active tool reports "available" or "unavailable".
   */
  @Override
  public String getState(Id ptId)
  {
    if (ptId == null) { return null;
    }
    ProxyTool pt = loadToolById(ptId);

    if (pt == null) return "doesnotexists";
    if (!pt.get_active_ind()) return "inactive";
    if (pt.get_available_ind()) { return "available";
    }
    return "unavailable";
  }
}
