/*
 * Renders portal modules and shares their data across one request. The current module layout,
 * module, module type, portal request context and customization context are stored as request
 * attributes under fixed keys, so later code in the same request can read them back through the
 * getters. The deprecated display methods check that a module is installed and enabled, publish
 * those attributes, create the module type's class by reflection, write wrapper markup around its
 * body and post a module-access tracking event. Asynchronous modules get a placeholder from
 * displayPleaseWait whose script posts back to the tab action; getModuleViewContents rebuilds the
 * module from request parameters, and buildXMLForModuleBody wraps the resulting body for that
 * script. The remaining helpers load and save per-viewer extra info, fetch URL bodies, resolve a
 * module type's servlet context and filter channels and admin navigation items by what is
 * available.
 */
package blackboard.portal.servlet;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.adminconsole.AdminConsoleManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.telephony.SmsManagerFactory;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.util.Base64Codec;
import blackboard.util.LocaleUtil;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

/**
 * Every member is static, and the class keeps no state of its own beyond the request attributes it
 * reads and writes.
 */
public class PortalUtil {

  /**
   * Request-attribute keys. The PageContext setters store under REQUEST_SCOPE, so a value set
   * through either setter overload is seen by both getter forms for the rest of the request.
   */
  private static final String MODULE_LAYOUT_REQUEST_TOKEN = "blackboard.portal.data.ModuleLayout";
  /**
   * This is the only key exposed publicly; the other keys are reached only through the getters and
   * setters below.
   */
  public static final String MODULE_REQUEST_TOKEN = "blackboard.portal.data.Module";
  private static final String MODULE_TYPE_REQUEST_TOKEN = "blackboard.portal.data.ModuleType";
  /**
   * Holds the per-request map that getCachedData creates on first use.
   */
  private static final String MODULE_REQUEST_CACHED_DATA = "blackboard.portal.data.CachedData";
  private static final String PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN = "blackboard.portal.servlet.PortalRequestContext";
  private static final String MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN = "blackboard.portal.servlet.ModuleCustomizationContext";

  /**
   * Delegates with the titled wrapper enabled and an empty tab id; the tab id is used only when
   * the module is asynchronous and a placeholder is written.
   */
  @Deprecated
  public static void displayModuleLayout(ModuleLayout ml, Module m, ModuleType mt, PageContext pageContext) {
    displayModuleLayout(ml, m, mt, pageContext, true, "");
  }

  @Deprecated
  public static void displayModuleLayout(ModuleLayout ml, Module m, ModuleType mt, PageContext pageContext,
      boolean showWrapper, String tabId) {
    try {
      // Returns without writing anything and without setting request attributes when the module
      // cannot be installed, or when either the module or its type is disabled.
      if (!m.getInstallAvailable() || !m.getEnabledInd() || !mt.getEnabledInd()) {
        return;
      }

      // The attributes are stored before the module class runs, so code called during
      // displayModuleBody in this request can read them through the getters.
      setModuleLayout(ml, pageContext);
      setModule(m, pageContext);
      setModuleType(mt, pageContext);
      String moduleClassName = mt.getClassName();

      ServletContext ctx = pageContext.getServletContext();
      ServletRequest req = pageContext.getRequest();
      ServletResponse res = pageContext.getResponse();

      // The class name comes from the module type and must name a ModuleClass with a public
      // no-argument constructor; any other value ends in the RuntimeException thrown below.
      ModuleClass moduleClass = (ModuleClass)Class.forName(moduleClassName).newInstance();
      moduleClass.setModuleLayout(ml);
      moduleClass.setModule(m);
      moduleClass.setModuleType(mt);
      if (moduleClass.shouldDisplay()) {
        // A hidden-title module that is not minimized gets the plain table; otherwise the titled
        // wrapper is written only when showWrapper is true. The end section below repeats the same
        // test, so whichever tables were opened here are the ones closed there.
        if (m.getHideTitleInd() && !ml.isMinimized()) {
          writeBeginModuleNoTitle(res, moduleClass);
        }
        else if (showWrapper) {
          writeBeginModule(req, res, moduleClass);
        }
        // The body renders when there is no wrapper or the layout is expanded; for example,
        // showWrapper false with a minimized layout still renders it. Inside that case only
        // synchronous modules render inline.
        if (!showWrapper || !ml.isMinimized()) {
          if (!m.getAsyncInd()) {

            moduleClass.displayModuleBody(ctx, req, res);

            ContextManager cm = ContextManagerFactory.getInstance();
            Context bbCtx = null;
            // A missing ContextManager or request raises JspTagException after the body has
            // already been written; the outer catch turns it into a RuntimeException.
            if (cm != null && req != null)
              bbCtx = cm.getContext();
            else
              throw new JspTagException("ContextManager is null.");

            // The event records the current user id and the module's external id, and it is posted
            // only after displayModuleBody returns without an exception.
            TrackingEvent te = new TrackingEvent();
            te.setType(TrackingEvent.Type.MODULE_ACCESS);
            te.setUserId(bbCtx.getUserId());
            te.setData(m.getId().toExternalString());

            TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
            tMgr.postTrackingEvent(te);
          }
        }

        // The placeholder is written for any asynchronous module that passed shouldDisplay,
        // whether or not its layout is minimized.
        if (m.getAsyncInd()) {
          moduleClass.displayPleaseWait(ctx, req, res, tabId);
        }
        if (m.getHideTitleInd() && !ml.isMinimized()) {
          writeEndModuleNoTitle(req, res, moduleClass);
        }
        else if (showWrapper) {
          writeEndModule(res, moduleClass);
        }
      }
    }
    catch (Exception e) {
      // Every failure, including reflection and I/O errors, is rethrown unchecked with only its
      // message text.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Behaves like displayModuleLayout but writes no wrapper markup and skips the shouldDisplay and
   * asynchronous checks. Once the enabled checks pass, it always renders the body and posts the
   * tracking event.
   */
  @Deprecated
  public static void displayHeaderFooter(Module m, ModuleType mt, PageContext pageContext) {
    try {
      if (!m.getInstallAvailable() || !m.getEnabledInd() || !mt.getEnabledInd()) {
        return;
      }
      // A new empty layout is stored in the request, so getModuleLayout returns a non-null value
      // while the body renders.
      ModuleLayout ml = new ModuleLayout();
      setModuleLayout(ml, pageContext);
      setModule(m, pageContext);
      setModuleType(mt, pageContext);
      String moduleClassName = mt.getClassName();

      ServletContext ctx = pageContext.getServletContext();
      ServletRequest req = pageContext.getRequest();
      ServletResponse res = pageContext.getResponse();

      ModuleClass moduleClass = (ModuleClass)Class.forName(moduleClassName).newInstance();
      moduleClass.setModuleLayout(ml);
      moduleClass.setModule(m);
      moduleClass.setModuleType(mt);

      moduleClass.displayModuleBody(ctx, req, res);

      ContextManager cm = ContextManagerFactory.getInstance();
      Context bbCtx = null;
      if (cm != null && req != null)
        bbCtx = cm.getContext();
      else
        throw new JspTagException("ContextManager is null.");

      TrackingEvent te = new TrackingEvent();
      te.setType(TrackingEvent.Type.MODULE_ACCESS);
      te.setUserId(bbCtx.getUserId());
      te.setData(m.getId().toExternalString());

      TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
      tMgr.postTrackingEvent(te);

    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Saves the record in its own transaction on a connection from the database container, and
   * returns the connection in every case.
   */
  public static void savePortalExtraInfo(PortalExtraInfo pei) throws PersistenceException {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Connection con = null;
    try {
      // doPrivileged runs the connection lookup with this class's own permissions, whatever code
      // called it. A checked exception from run reaches the catch below wrapped in
      // PrivilegedActionException.
      con = (Connection)AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
        public Object run() throws ConnectionNotAvailableException {
          return ((DatabaseContainer) bbPm.getContainer()).getBbDatabase().getConnectionManager().getConnection();
        }
      });
      // With auto-commit off, persist makes no lasting change until the explicit commit, so a
      // failure part-way through can be rolled back as a whole.
      con.setAutoCommit(false);
      PortalExtraInfoDbPersister.Default.getInstance().persist(pei, con);
      con.commit();
    }
    catch (Exception e) {
      // Errors from the rollback itself are dropped, so the PersistenceException always carries
      // the first failure as its cause.
      try {
        if (null != con) {
          con.rollback();
        }
      }
      catch (Exception ex) {
      }
      throw new PersistenceException("Error persisting portal item.", e);
    } 
    finally {
      // Runs only when a connection was actually obtained; if the lookup itself failed, there is
      // nothing to release.
      if (con != null)
        ((DatabaseContainer) bbPm.getContainer()).getBbDatabase().getConnectionManager().releaseConnection(con);
    }
  }

  /**
   * Returns the stored record for this module and viewer pair. When no row exists, it returns a
   * new unsaved object with both ids filled in, which can later be passed to savePortalExtraInfo.
   * Other persistence errors propagate to the caller.
   */
  public static PortalExtraInfo loadPortalExtraInfo(Id moduleId, Id portalViewerId) throws PersistenceException {
    PortalExtraInfo pei;
    try {
      pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(moduleId, portalViewerId);
    }
    catch (KeyNotFoundException e) {
      pei = new PortalExtraInfo();

      pei.setModuleId(moduleId);
      pei.setPortalViewerId(portalViewerId);
    }

    return pei;
  }

  /**
   * Same as the two-key form, but the lookup is also keyed by folder name, and a newly created
   * object carries that folder name as well.
   */
  public static PortalExtraInfo loadPortalExtraInfo(Id moduleId, Id portalViewerId, String folderName) throws PersistenceException {
    PortalExtraInfo pei;
    try {
      pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(moduleId, portalViewerId, folderName);
    }
    catch (KeyNotFoundException e) {
      pei = new PortalExtraInfo();

      pei.setModuleId(moduleId);
      pei.setPortalViewerId(portalViewerId);
      pei.setFolderName(folderName);
    }

    return pei;
  }

  /**
   * A module is customizable only when its type names a non-empty admin JSP and the module's admin
   * indicator is set.
   */
  public static boolean isModuleCustomizable(Module m, ModuleType mt) {
    boolean val = !mt.getAdminJsp().equals("") && m.getAdminInd();
    return val;
  }

  @Deprecated
  public static boolean isDotNetModuleType(ModuleType mt) {
    // A type is matched by comparing its class name exactly with the proxy module class name;
    // subclasses or other names do not match.
    boolean val = mt.getClassName().equals("blackboard.portal.servlet.DotNetProxyModuleClass");
    return val;
  }

  /**
   * The PageContext setters store the value in request scope, which gives the same result as the
   * ServletRequest overloads.
   */
  public static void setModuleLayout(ModuleLayout ml, PageContext pageContext) {
    pageContext.setAttribute(MODULE_LAYOUT_REQUEST_TOKEN, ml, PageContext.REQUEST_SCOPE);
  }

  public static void setModuleLayout(ModuleLayout ml, ServletRequest req) {
    req.setAttribute(MODULE_LAYOUT_REQUEST_TOKEN, ml);
  }

  public static ModuleLayout getModuleLayout(PageContext pageContext) {
    return (ModuleLayout)pageContext.getAttribute(MODULE_LAYOUT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
  }

  public static void setModule(Module md, PageContext pageContext) {
    pageContext.setAttribute(MODULE_REQUEST_TOKEN, md, PageContext.REQUEST_SCOPE);
  }

  public static void setModule(Module md, ServletRequest req) {
    req.setAttribute(MODULE_REQUEST_TOKEN, md);
  }

  public static Module getModule(PageContext pageContext) {
    return (Module)pageContext.getAttribute(MODULE_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
  }

  /**
   * On the first call in a request, this creates an empty map and stores it, so every later call
   * in the same request returns that same map. Entries therefore last only as long as the request.
   */
  public static HashMap<String, IntegratedModuleCacheData> getCachedData(ServletRequest request) {
    HashMap<String, IntegratedModuleCacheData> cache = (HashMap<String, IntegratedModuleCacheData>)request.getAttribute(MODULE_REQUEST_CACHED_DATA);
    if (cache == null) {
      cache = new HashMap<String, IntegratedModuleCacheData>();
      request.setAttribute(MODULE_REQUEST_CACHED_DATA, cache);
    }
    return cache;
  }

  public static void setModuleType(ModuleType mt, PageContext pageContext) {
    pageContext.setAttribute(MODULE_TYPE_REQUEST_TOKEN, mt, PageContext.REQUEST_SCOPE);
  }

  public static void setModuleType(ModuleType mt, ServletRequest req) {
    req.setAttribute(MODULE_TYPE_REQUEST_TOKEN, mt);
  }

  public static ModuleType getModuleType(PageContext pageContext) {
    return (ModuleType)pageContext.getAttribute(MODULE_TYPE_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
  }

  public static void setPortalRequestContext(PortalRequestContext prc, PageContext pageContext) {
    pageContext.setAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, prc, PageContext.REQUEST_SCOPE);
  }

  public static void setPortalRequestContext(PortalRequestContext prc, ServletRequest req) {
    req.setAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, prc);
  }

  public static PortalRequestContext getPortalRequestContext(PageContext pageContext) {
    return (PortalRequestContext)pageContext.getAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
  }

  /**
   * Returns null when no context has been stored in this request.
   */
  public static PortalRequestContext getPortalRequestContext(ServletRequest req) {
    return (PortalRequestContext)req.getAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN);
  }

  public static void setModuleCustomizationContext(ModuleCustomizationContext mc, PageContext pageContext) {
    pageContext.setAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, mc, PageContext.REQUEST_SCOPE);
  }

  public static void setModuleCustomizationContext(ModuleCustomizationContext mc, HttpServletRequest req) {
    req.setAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, mc);
  }

  public static ModuleCustomizationContext getModuleCustomizationContext(PageContext pageContext) {
    return (ModuleCustomizationContext)pageContext.getAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
  }

  @Deprecated
  public static void setProxyServer(String server) {
  }

  /**
   * Reads the whole response body in chunks of 8192 characters, using the platform default charset
   * because the reader is created without one. Any failure is logged rather than thrown, and the
   * method returns whatever was read before the failure, which may be an empty string.
   */
  public static String loadUrlBody(String strUrl) {
    StringBuilder sb = new StringBuilder(8192);
    InputStream is = null;
    InputStreamReader ir = null;
    char cText[] = new char[8192];

    try {
      URL u = new URL(strUrl);

      is = u.openStream();
      ir = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(ir);
      int len = 0;
      while ((len = br.read(cText)) != -1) {
        sb.append(cText, 0, len);
      }

      // Closing the buffered reader also closes the reader and stream beneath it; the finally
      // block closes the stream again for the paths where an exception skipped this line.
      br.close();
    }

    catch (Exception e) {
      LogServiceFactory.getInstance().logError("There is an exception in loadUrlBody=" + e);
    }

    finally {
      try {
        if (is != null) is.close();
      } catch (IOException ioe) {
      }
    }

    return sb.toString();

  }

  /**
   * Opens a stream to the URL, going through the configured outbound proxy when one is set. The
   * caller owns the returned stream and must close it.
   */
  public static InputStream loadStreamForUrl(String strUrl)
    throws IOException, MalformedURLException {
    InputStream is = null;
    URLConnection conn = null;
    // Spaces become plus signs before parsing, so "a b" is requested as "a+b"; no other characters
    // are encoded.
    strUrl = StringUtil.replace(strUrl, " ", "+");
    URL u = new URL(strUrl);

    // The proxy value is split at its last colon into host and port; for example, "host:8080"
    // gives server "host" and port "8080". A value with no colon keeps the whole string as the
    // host and uses port "-1".
    String proxyServer = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.outboundproxy.url");
    

    if (StringUtil.notEmpty(proxyServer) && (proxyServer.length() > 0)) {
      String port = Integer.valueOf(-1).toString();
      String server = proxyServer;
      int index = proxyServer.lastIndexOf(":");
      if (index != -1) {
        port = proxyServer.substring(index + 1);
        server = proxyServer.substring(0, index);
      }
      conn = u.openConnection();
      // These are JVM-wide system properties. They are set after openConnection but before
      // getInputStream, which is the call that actually connects. Afterwards only proxySet is
      // reset to false; proxyHost and proxyPort keep their values.
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", server);
      System.getProperties().put("proxyPort", port);

      is = conn.getInputStream();
      System.getProperties().put("proxySet", "false");
    } else {
      is = u.openStream();
    }
    return is;
  }

  /**
   * Fetches the URL with an HTTP Basic Authorization header. Unlike loadUrlBody, every failure
   * propagates to the caller, and the finally block still closes the stream.
   */
  public static String loadUrlBodyWithBasicAuth(String strUrl, String strUser, String strPass)
  throws IOException, MalformedURLException {
    StringBuilder sb = new StringBuilder(8192);
    InputStream is = null;
    char cText[] = new char[8192];

    try {
      URL u = new URL(strUrl);
      URLConnection uConnection = u.openConnection();
      // setup user name and password
      final String unencodedString = strUser + ":" + strPass;
      // The header value is "Basic " followed by the Base64 encoding of the UTF-8 bytes of
      // user:password, built inside doPrivileged.
      String strRequestValue = (String) AccessController.doPrivileged(new PrivilegedAction<Object>() {
        public Object run() {
          return "Basic " + Base64Codec.encode(unencodedString, "UTF-8");        }
      });
      uConnection.setRequestProperty("Authorization", strRequestValue);
      is = uConnection.getInputStream();
      InputStreamReader ir = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(ir);
      int len = 0;
      while ((len = br.read(cText)) != -1) {
        sb.append(cText, 0, len);
      }

      br.close();
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException ioe) {
      }
    }

    return sb.toString();
  }

  /**
   * Chooses the servlet context that serves a module type, in this order. If a plug-in id is set,
   * the plug-in's URI stem is used; otherwise a non-empty webapp context from the type; otherwise
   * the portal webapp path. ServletContext.getContext returns null when the container does not
   * allow access across contexts.
   */
  public static ServletContext getTargetContext(ServletContext ctx, ModuleType mt) throws ServletException {
    String webappContext = mt.getWebappContext();
    if (mt.getPlugInId().isSet()) {
      PlugInManager pluginMngr;

      try {
        pluginMngr = PlugInManagerFactory.getInstance();
      }
      catch (Exception e) {
        throw new ServletException("Could not retrieve PlugInManager", e);
      }

      // The plug-in returned for the type's id is used without a null check, so the id must refer
      // to an installed plug-in.
      PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
      String strPlugInCtx = PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());
      ctx = ctx.getContext(strPlugInCtx);
      return ctx;
    }
    else if (null != webappContext && webappContext.length() > 0) {
      ctx = ctx.getContext(mt.getWebappContext());
      return ctx;
    }
    else {
      ctx = ctx.getContext("/webapps/portal");
      return ctx;
    }
  }

  /**
   * Writes the opening of an untitled module: an optional detach script, the skip-navigation link,
   * and one table and cell that writeEndModuleNoTitle later closes after adding the icon links.
   */
  @Deprecated
  private static void writeBeginModuleNoTitle(ServletResponse res, ModuleClass moduleClass)
  throws IOException {
    PrintWriter out = res.getWriter();
    ModuleLayout ml = moduleClass.getModuleLayout();
    Module m = moduleClass.getModule();

    if (m.getDetachableInd()) {
      out.println("<script language=\"JavaScript\">");
      // The function name includes the layout's external id, so several modules on one page each
      // get their own function. The detach link written by the matching end or title writer calls
      // this same name.
      out.println("function detachModule" + ml.getId().toExternalString() + "()");
      out.println("{");
      out.println("  var winX = 100;");
      out.println("  var winY = 100;");
      out.println("  var strFeatures=\"minimize=no,maximize=no,resizable=yes,dependent=yes,menubar=no,directories=no,location=0,status=0,scrollbars=yes,toolbar=no,left=\"+winX+\",top=\"+winY+\",height=600,width=480\";");
      out.println("  var detachUrl = \"detach_module/" + m.getId().toExternalString() + "/\" ;");
      out.println("  newWindow=window.open(detachUrl,'DetachModule" + ml.getId().toExternalString() + "',strFeatures);");
      out.println("  newWindow.focus();");
      out.println("}");
      out.println("</SCRIPT>");
    }

    out.write(getSkipNavLink(ml.getId().toExternalString(), m.getTitle()));

    out.write("<table cellpadding=\"2\" cellspacing=\"0\" width=\"100%\">");
    out.write("<tr><td class=\"moduleBody\">");

  }

  /**
   * Writes the title bar with its control icons and then opens the body cell. It leaves three
   * table levels open, which writeEndModule closes in order.
   */
  @Deprecated
  private static void writeBeginModule(ServletRequest req, ServletResponse res, ModuleClass moduleClass)
  throws IOException {
    PrintWriter out = res.getWriter();
    // The inverse alignment places the control icons on the side opposite the text direction, so
    // they move to the other side for right-to-left locales.
    String inverseAlignment = LocaleUtil.getAlignAttrValue(LocaleUtil.RelativeAlignment.INVERSE);


    ModuleLayout ml = moduleClass.getModuleLayout();
    Module m = moduleClass.getModule();
    ModuleType mt = moduleClass.getModuleType();


    // A PortalRequestContext must already be stored in the request; it is used below without a
    // null check.
    PortalRequestContext prc = getPortalRequestContext(req);

    BbResourceBundle bundle = getBundle("portal_view");
    //these will be used as the alts for links when displaying a module
    Object[] moduleList = {encodeHtml(m.getTitle())};
    String detachAlt = bundle.getString("portalUtil.detach.alt", moduleList);
    String removeAlt = bundle.getString("portalUtil.remove.alt", moduleList);
    String minimizeAlt = bundle.getString("portalUtil.minimize.alt", moduleList);
    String maximizeAlt = bundle.getString("portalUtil.maximize.alt", moduleList);
    String editAlt = bundle.getString("portalUtil.edit.alt", moduleList);


    if (m.getDetachableInd()) {
      out.println("<script language=\"JavaScript\">");
      out.println("function detachModule" + ml.getId().toExternalString() + "()");
      out.println("{");
      out.println("  var winX = 100;");
      out.println("  var winY = 100;");
      out.println("  var strFeatures=\"minimize=no,maximize=no,resizable=yes,dependent=yes,menubar=no,directories=no,location=0,status=0,scrollbars=yes,toolbar=no,left=\"+winX+\",top=\"+winY+\",height=600,width=480\";");
      out.println("  var detachUrl = \"detach_module/" + m.getId().toExternalString() + "/\" ;");
      out.println("  newWindow=window.open(detachUrl,'DetachModule" + ml.getId().toExternalString() + "',strFeatures);");
      out.println("  newWindow.focus();");
      out.println("}");
      out.println("</SCRIPT>");
    }

    out.write(getSkipNavLink(ml.getId().toExternalString(), m.getTitle()));

    // start Module Title Bar
    out.write("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr><td>");
    out.write("<table border=\"0\" cellspacing=\"0\" cellpadding=\"2\" width=\"100%\"><tr><td width=5><img src=\"/images/spacer.gif\" width=2 alt=\"\"></td><td width=\"100%\"><a name=\"");
    out.print(encodeHtml(m.getTitle()));
    out.write("\"></a><h2 class=\"moduleTitle\">");
    out.print(encodeHtml(m.getTitle()));
    out.write("&nbsp;</h2></td>");

    if (m.getDetachableInd()) {
      out.write("    <td align=\"" + inverseAlignment + "\" valign=\"top\" width=\"1%\"><a href=\"javascript:detachModule" + ml.getId().toExternalString() + "()\">");
      out.write("      <img src=\"/images/console/icons/window_detach.gif\" alt=\""+detachAlt+" \" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a></td>");
    }

    // The minimize and maximize links appear only on customizable pages; a minimized layout offers
    // maximize and any other layout offers minimize, so at most one of the two is written.
    if (prc.getCustomizableInd() && ml.isMinimized()) {
      out.write("    <td align=\"" + inverseAlignment + "\" valign=\"top\" width=\"1%\"><a href=\"update_module.jsp?action=maximize&id=");
      out.print(m.getId().toExternalString());
      out.write("\"><img src=\"/images/console/icons/window_max.gif\" alt=\""+maximizeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a></td>");
    }
    else if (prc.getCustomizableInd() && !ml.isMinimized()) {
      out.write("    <td align=\"" + inverseAlignment + "\" valign=\"top\" width=\"1%\"><a href=\"update_module.jsp?action=minimize&id=");
      out.print(m.getId().toExternalString());
      out.write("\"><img src=\"/images/console/icons/window_min.gif\" alt=\""+minimizeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a></td>");
    }

    if (moduleClass.isPersonalizable() && prc.getUserHasPermissionToCustomize()) {
      String strEditPage = "edit_module/" + m.getId().toExternalString() + "/" + mt.getEditJsp();
      if (isDotNetModuleType(mt)) {
        PortalViewer pv = prc.getPortalViewer();
        strEditPage = DotNetProxyModuleClass.getPersonalizeUrl(m, mt, pv);
      }
      out.write("    <td align=\"" + inverseAlignment + "\" valign=\"top\" width=\"1%\"><a href=\"");
      out.print(strEditPage);
      out.write("\"><img src=\"/images/console/icons/window_edit.gif\" alt=\""+editAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a></td>");
    }

    // The remove link needs both a removable layout and a customizable page; its onclick returns
    // the value of removeModule(), which is not written by this class.
    if (ml.isRemovable() && prc.getCustomizableInd()) {
      out.write("    <td align=\"" + inverseAlignment + "\" valign=\"top\" width=\"1%\"><a href=\"update_module.jsp?action=remove&id=");
      out.print(m.getId().toExternalString());
      out.write("\" onclick=\"return removeModule();\"><img src=\"/images/console/icons/window_remove.gif\" alt=\""+removeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a></td>");
    }

    out.write("</tr></table>");
    out.write("<table border=\"0\" cellspacing=\"0\" cellpadding=\"4\" width=\"100%\"><tr><td class=\"moduleBody\">");
    // The flush sends the title bar to the response before the module body is written.
    out.flush();
  }

  /**
   * Produces the body of one module for the asynchronous refresh. It reads the modId and tabId
   * request parameters, loads the layout, module, type and placement, and returns the string built
   * by the module class rather than writing to the response.
   */
  public static String getModuleViewContents(ServletContext sCtx, blackboard.platform.context.Context ctx, HttpServletRequest req, HttpServletResponse res) {
    String contents = "";
    try {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      String modIdIn = req.getParameter("modId");
      String tabIdIn = req.getParameter("tabId");
      Id moduleId = pm.generateId(Module.DATA_TYPE, modIdIn);
      // An empty tabId falls back to a fixed default tab id.
      if (tabIdIn.equals(""))
        tabIdIn = "_1_1";
      Id tabId = pm.generateId(Tab.DATA_TYPE, tabIdIn);
      LayoutDbLoader ll = LayoutDbLoader.Default.getInstance();
      ModuleDbLoader mdl = ModuleDbLoader.Default.getInstance();
      ModuleLayoutDbLoader mlLoader = ModuleLayoutDbLoader.Default.getInstance();
      ModuleTypeDbLoader mtLoader = ModuleTypeDbLoader.Default.getInstance();

      Layout layout = null;
      // The user's own layout for the tab is tried first. If that lookup throws, the default
      // layout for the tab is loaded instead, and a failure there too becomes a RuntimeException.
      try {
        layout = ll.loadByUserIdAndTabId(ctx.getUserId(), tabId);
      } catch (Exception e) {
        if (layout == null) {
          try {
            layout = ll.loadDefaultByTabId(tabId);
          } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), e);
          }
        }
      }
      Module m = mdl.loadById(moduleId);
      ModuleType mt = mtLoader.loadByExtRef(m.getModuleTypeExtRef());
      ModuleLayout ml = null;
      // The module may not be placed in that layout; in that case the lookup failure is logged at
      // debug level and the module class receives a null layout.
      try {
        ml = mlLoader.loadByLayoutIdAndModuleId(layout.getId(), m.getId());
      } catch (Exception e) {
        LogServiceFactory.getInstance().logDebug("Asynchronously loading module not in a layout", e);
      }

      ModuleClass moduleClass = (ModuleClass)Class.forName(mt.getClassName()).newInstance();
      moduleClass.setModuleLayout(ml);
      moduleClass.setModule(m);
      moduleClass.setModuleType(mt);

      // When the module has no extra info attached, the record is loaded with a null viewer id. A
      // failed load is logged, and rendering continues without extra info.
      if (m.getPortalExtraInfo() == null) {
        try {
          PortalExtraInfo pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(m.getId(), null);
          m.setPortalExtraInfo(pei);
        }
        catch (Exception e) {
          LogServiceFactory.getInstance().logError("Unable to get portal extra info for user " + ctx.getUserId() + " and module id " + m.getId(), e);
        }
      }

      contents = moduleClass.getModuleBody(sCtx, req, res);
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }

    return contents;
  }

  /**
   * Writes a placeholder div and a script that fetches the module body after the page loads. The
   * post parameters combine a fixed action, the module id, the tab id and the current query
   * string; for example, module _5_1, tab _2_1 and query x=1 give
   * action=refreshAjaxModule&modId=_5_1&tabId=_2_1&x=1.
   */
  public static void displayPleaseWait(Writer out, ModuleClass moduleClass, HttpServletRequest request, String tabId) throws IOException {
    Module m = moduleClass.getModule();
    String requestQueryString = request.getQueryString();
    StringBuilder parameters = new StringBuilder();
    parameters.append("action=refreshAjaxModule");
    parameters.append("&").append("modId=").append(m.getId().toExternalString());
    parameters.append("&").append("tabId=").append(tabId);
    if (StringUtil.notEmpty(requestQueryString)) {
      parameters.append("&").append(requestQueryString);
    }
    // escape for a single-quoted JavaScript string inside a script block
    String jsParameters = parameters.toString().replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
    // The div id comes from the module's external id, so each module on the page has its own
    // placeholder, and the callbacks below write into that same element.
    String divId = "div" + m.getId().toExternalString();
    BbResourceBundle bundle = getBundle("portal_view");
    String waitMsg = bundle.getString("portalUtil.pleaseWaitMsg");
    StringBuilder output = new StringBuilder();
    output.append("<div id=\"").append(divId).append("\">").append(waitMsg).append("</div>");
    output.append("<script type=\"text/javascript\">");
    // On window load, the script posts to the tab action and reads the text of the first contents
    // element of the XML reply, as built by buildXMLForModuleBody. It inserts that text with its
    // scripts stripped and then runs those scripts through page.globalEvalScripts. Any error, or a
    // failed request, replaces the placeholder with an error message.
    output.append("Event.observe(window, 'load', function() { new Ajax.Request('/webapps/portal/execute/tabs/tabAction', {");
    output.append("method: 'post',");
    output.append("parameters: '").append(jsParameters).append("',");
    output.append("onSuccess: function(transport) {");
    output.append("try {");
    output.append("var res = transport.responseXML.getElementsByTagName('contents')[0].firstChild.nodeValue;");
    output.append("$('").append(divId).append("').innerHTML = res.stripScripts();");
    output.append("page.globalEvalScripts( res,true );");
    output.append("} catch ( e ) { $('").append(divId).append("').innerHTML = 'Error processing request: ' + e; }");
    output.append("},");
    output.append("onFailure: function(transport) {");
    output.append("$('").append(divId).append("').innerHTML = 'Error processing request';");
    output.append("}");
    output.append("}); });");
    output.append("</script>");
    out.write(output.toString());
  }

  /**
   * Builds an XML declaration line followed by one contents element whose CDATA section holds the
   * body with a space on each side; for example, "hi" becomes <contents><![CDATA[ hi
   * ]]></contents>.
   */
  public static String buildXMLForModuleBody(String string) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\"?>\n");
    sb.append("<contents>");
    String cdataStart = "<![CDATA[";
    String cdataEnd = "]]>";
    sb.append(cdataStart + " " + string + " " + cdataEnd);
    sb.append("</contents>");
    return sb.toString();
  }

  /**
   * Closes the body cell of an untitled module and opens a second cell that holds the same detach,
   * minimize or maximize, edit and remove links as the titled bar, under the same conditions. It
   * then closes the table and writes the skip-navigation anchor.
   */
  @Deprecated
  private static void writeEndModuleNoTitle(ServletRequest req, ServletResponse res, ModuleClass moduleClass)
  throws IOException {
    PrintWriter out = res.getWriter();
    String inverseAlignment = LocaleUtil.getAlignAttrValue(LocaleUtil.RelativeAlignment.INVERSE);
    ModuleLayout ml = moduleClass.getModuleLayout();
    Module m = moduleClass.getModule();
    ModuleType mt = moduleClass.getModuleType();
    PortalRequestContext prc = getPortalRequestContext(req);

    //i18n these will be used as the alts for images when configuring like maximize and remove
    BbResourceBundle bundle = getBundle("portal_view");
    Object[] moduleList = {encodeHtml(m.getTitle())};
    String detachAlt = bundle.getString("portalUtil.detach.alt", moduleList);
    String removeAlt = bundle.getString("portalUtil.remove.alt", moduleList);
    String minimizeAlt = bundle.getString("portalUtil.minimize.alt", moduleList);
    String maximizeAlt = bundle.getString("portalUtil.maximize.alt", moduleList);
    String editAlt = bundle.getString("portalUtil.edit.alt", moduleList);


    out.println("    </td>");
    out.println("    <td align=\"" + inverseAlignment + "\" valign=\"top\">");

    if (m.getDetachableInd()) {
      out.write("<a href=\"javascript:detachModule" + ml.getId().toExternalString() + "()\">");
      out.write("<img src=\"/images/console/icons/window_detach.gif\" alt=\""+detachAlt+" \" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a>");
    }

    if (prc.getCustomizableInd() && ml.isMinimized()) {
      out.write("<a href=\"update_module.jsp?action=maximize&id=");
      out.print(m.getId().toExternalString());
      out.write("\"><img src=\"/images/console/icons/window_max.gif\" alt=\""+maximizeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a>");
    }
    else if (prc.getCustomizableInd() && !ml.isMinimized()) {
      out.write("<a href=\"update_module.jsp?action=minimize&id=");
      out.print(m.getId().toExternalString());
      out.write("\"><img src=\"/images/console/icons/window_min.gif\" alt=\""+minimizeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a>");
    }

    if (moduleClass.isPersonalizable() && prc.getUserHasPermissionToCustomize()) {
      String strEditPage = "edit_module/" + m.getId().toExternalString() + "/" + mt.getEditJsp();
      if (isDotNetModuleType(mt)) {
        PortalViewer pv = prc.getPortalViewer();
        strEditPage = DotNetProxyModuleClass.getPersonalizeUrl(m, mt, pv);
      }
      out.write("<a href=\"");
      out.print(strEditPage);
      out.write("\"><img src=\"/images/console/icons/window_edit.gif\" alt=\""+editAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a>");
    }

    if (ml.isRemovable() && prc.getCustomizableInd()) {
      out.write("<a href=\"update_module.jsp?action=remove&id=");
      out.print(m.getId().toExternalString());
      out.write("\" onclick=\"return removeModule();\"><img src=\"/images/console/icons/window_remove.gif\" alt=\""+removeAlt+"\" border=\"0\" WIDTH=\"16\" HEIGHT=\"16\"></a>");
    }

    out.write("</td></tr></table>");

    out.write(getSkipNavAnchor(ml.getId().toExternalString()));
    out.println("<br>");
    out.flush();
  }

  /**
   * Closes, in order, the body cell, the body table, and the outer cell and table opened by
   * writeBeginModule, then writes the skip-navigation anchor.
   */
  @Deprecated
  private static void writeEndModule(ServletResponse res, ModuleClass moduleClass)
  throws IOException {
    PrintWriter out = res.getWriter();
    ModuleLayout ml = moduleClass.getModuleLayout();

    out.println("    </td>");
    out.println("  </tr></table>");
    out.println("  </td></tr></table>");

    out.write(getSkipNavAnchor(ml.getId().toExternalString()));
    out.println("<br>");
    out.flush();
  }

  /**
   * Writes a link around a 1x1 spacer image whose alt text is the localized skip label for the
   * encoded title. The link targets #endNav plus the layout id, the same name that
   * getSkipNavAnchor gives the anchor at the module's end.
   */
  @Deprecated
  private static String getSkipNavLink(String modulePk, String moduleTitle) {
    StringBuilder out = new StringBuilder();
    out.append("<a href=\"");
    out.append("#endNav" + modulePk + "\">");
    out.append("<img src=\"/images/spacer.gif\" alt=\"");
    out.append(getBundle("tags").getString("module.skipnav.label", new String[] { encodeHtml(moduleTitle) }));
    out.append("\" height=\"1\" width=\"1\" border=\"0\">");
    out.append("</a>");
    return out.toString();
  }

  @Deprecated
  private static String getSkipNavAnchor(String modulePk) {
    StringBuilder out = new StringBuilder();
    out.append("<a name=\"endNav" + modulePk + "\">");
    out.append("<img src=\"/images/spacer.gif\" alt=\"");
    out.append(getBundle("tags").getString("module.skipnav.end.label"));
    out.append("\" height=\"1\" width=\"1\">");
    out.append("</a>");
    return out.toString();
  }

  /**
   * Replaces the five characters &, <, >, " and ' with entities and leaves all others as they are,
   * so "A&B's" becomes "A&amp;B&#39;s". A null input returns null.
   */
  private static String encodeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * If the bundle cannot be obtained, the error is logged and null is returned; the callers in
   * this class use the result without a null check.
   */
  public static BbResourceBundle getBundle(String bundleName) {
    try {
      BundleManager bMgr = BundleManagerFactory.getInstance();
      return bMgr.getBundle(bundleName);
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("", e);
    }
    return null;
  }

  //return the list of channels whose associated plugins are available
  public static List<Channel> getAvailableChannels() {
    // Returns null, not an empty list, when the channels or the plug-in manager cannot be loaded.
    List<Channel> channels = null;
    PlugInManager pluginMngr = null;
    try {
      channels = ChannelDbLoader.Default.getInstance().loadAll();
      pluginMngr = PlugInManagerFactory.getInstance();
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("In PortalUtil ", e);
      return null;
    }
    List<Channel> displayChannels = new ArrayList<Channel>();
    for (int i = 0; i < channels.size(); i++) {
      Channel currentChannel = channels.get(i);
      Id currentId = currentChannel.getPlugInId();
      // A channel with no plug-in id, or with the unset id, is always kept; any other channel is
      // kept only while its plug-in's status is AVAILABLE.
      if (currentId == null || currentId.equals(Id.UNSET_ID)) {
        displayChannels.add(currentChannel);
      } else {
        PlugIn pin = pluginMngr.getPlugIn(currentId);
        if (pin.getStatus().equals(PlugIn.Status.AVAILABLE)) {
          displayChannels.add(currentChannel);
        }

      }
    }
    return displayChannels;
  }

  /**
   * Builds the accessible navigation items for the admin module from the subgroup named in the
   * current module's extra info and stores them as the page-scope attribute availableList. The
   * module must already be in the request with its extra info attached.
   */
  public static void getAdminModuleContent(PageContext pageContext) throws PersistenceException {
    Module m = PortalUtil.getModule(pageContext);
    PortalExtraInfo pei = m.getPortalExtraInfo();
    String subgroup = pei.getExtraInfo().getValue("subgroup");
    List<NavigationItem> navItemList = NavigationItemDbLoader.Default.getInstance().loadBySubgroup(subgroup);
    List<NavigationItemControl> availableList = NavigationItemControl.createAccessibleList(navItemList);
    if(!SmsManagerFactory.getInstance().isSmsProviderIntegrated()) {
      //sms sync button needs to be hidden
      for(NavigationItemControl nic : availableList) {
        if(StringUtil.isEqual(nic.getNavigationItem().getInternalHandle(), "bb_connect_user_sync")) {
          availableList.remove(nic);
          break;
        }
      }
    }
    if(!AdminConsoleManagerFactory.getInstance().isAdminConsoleAvailable()) {
      //admin console button should be hidden
      for(NavigationItemControl nic : availableList) {
        // The same single-removal pattern hides the admin console item when the admin console is
        // not available.
        if(StringUtil.isEqual(nic.getNavigationItem().getInternalHandle(), "bb-admin-console")) {
          availableList.remove(nic);
          break;
        }
      }
    }
    pageContext.setAttribute("availableList", availableList);
  }
}
