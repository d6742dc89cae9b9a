package blackboard.platform.proxytool;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.resource.BbPropertyResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.proxytool.dao.DeferredEvent;
import blackboard.platform.proxytool.dao.DeferredEventDAO;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ToolSettingsDAO;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.ws.SessionVO;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;


/**
 * Singleton utility whose only mutable state is the static timeout cache. Event senders share one
 * pattern. A null tool returns true. An unavailable tool gets the event deferred or dropped. A
 * missing link returns true. Otherwise the event is sent; OTHER_ERROR defers it and returns false.
 */
public final class ProxyToolUtil
{
  private static ProxyToolUtil _instance = new ProxyToolUtil();
  static private LogService LOG = LogServiceFactory.getInstance();
  
  private static String AJAX_ERROR_RESPONSE = "<result>ERROR<result>";
  private static String AJAX_SUCCESS_RESPONSE = "<result>SUCCESS<result>";
  
  /**
   * Private constructor
   */
  private ProxyToolUtil()
  {
  }

  public static ProxyToolUtil getInstance()
  {
    return _instance;
  }

  /**
   * Returns "" when the navigation item cannot be loaded, so return urls built through this path
   * are never null.
   */
  private String getNicUrl(String handle)
  {
    try
    {
      NavigationItemControl nic = NavigationItemControl.createInstance(handle);
      return nic.getUrl();
    }
    catch(PersistenceException pe)
    {
      LOG.logError("Failed to load navigation item for " + handle, pe);
    }
    return "";
  }

  /**
   * Transform from a current definition of a specific UI location to
   * a url suitable for returning to Blackboard.
   * 
   * These are currently hard-coded.
   * 
   * "returntolist",
   * "returntosysadmin", 
   * "returntocoursetools", 
   * "returntomyinstitution",
   * "returntocoursecontrolpanel",
   * "return_to_edit_folder_list",
   * "return_to_view_folder_list",
   * "return_to_group_page" 
   * 
   * @param return_type
   * @param context
   * @return the return url, or an empty string if none applies
   */
  public String getReturnUrl(String return_type, Context context)
  {
    if (return_type == null)
      return "";

    if (return_type.equals("returntolist"))
      return getNicUrl("admin_ws_manage_agents");

    if (return_type.equals("returntosysadmin"))
      return getNicUrl("admin_main");

    if (return_type.equals("returntocoursetools"))
      return getNicUrl("course_tools_area");

    if (return_type.equals("returntomyinstitution"))
      return "/webapps/portal/frameset.jsp";

    if (return_type.equals("returntocoursecontrolpanel"))
      return getNicUrl("course_top");

    // context must be non-null for the two folder returns. A non-folder item is replaced by its
    // parent so the user lands on the enclosing folder. A load failure is logged at debug level
    // and the original id is kept.
    if (return_type.equals("return_to_edit_folder_list"))
    {
      Id courseId = context.getCourseId();
      Id contentId = context.getContentId();

      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content courseDoc = loader.loadById(contentId);
        if (courseDoc != null)
        {
          if (!courseDoc.getIsFolder())
          {
            contentId = courseDoc.getParentId();
          }
        }
      }
      catch(Exception e)
      {
        LOG.logDebug("Failed to load course content with id:" + contentId, e);
      }

      // Returns "" below unless both ids differ from UNSET_ID, compared by reference.
      if (courseId != Id.UNSET_ID && contentId != Id.UNSET_ID)
      {
        return PlugInUtil.getEditableContentReturnURL(contentId, courseId);
      }
    }
    else if (return_type.equals("return_to_view_folder_list"))
    {
      Id courseId = context.getCourseId();
      Id contentId = context.getContentId();

      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content courseDoc = loader.loadById(contentId);
        if (courseDoc != null)
        {
          if (!courseDoc.getIsFolder())
          {
            contentId = courseDoc.getParentId();
          }
        }
      }
      catch(Exception e)
      {
        LOG.logDebug("Failed to load course content with id:" + contentId, e);
      }

      if (courseId != Id.UNSET_ID && contentId != Id.UNSET_ID)
      {
        return PlugInUtil.getDisplayContentReturnURL(contentId, courseId);
      }
    }
    else if (return_type.equals("return_to_group_page"))
    {
      return getNicUrl("agroup");
    }

    return "";
  }

  /**
   * Generate a BASE64 encoded DIGEST (so a one way cryptographic hash) given
   * a plaintext value.  Note that the specific algorithm is specified as a parameter.
   * The following lists popular/common algorithmns:
   *   MD5  -> provided by java implementations.
   *   SHA1 -> Same as above.
   *   
   * @param digestAlgorithm
   * @param value
   * @return the BASE64 encoded digest on a single line
   * @throws UnsupportedEncodingException 
   * @throws NoSuchAlgorithmException 
   */
  public String applyCryptographicHash(String digestAlgorithm, String value) throws UnsupportedEncodingException, NoSuchAlgorithmException
  {
    //Encode as UTF-8 so that the value has a fixed binary representation regardless of platform.
    byte[] utf8bytes = value.getBytes("UTF-8");

    //Use the requested hash algorithm.
    byte[] crypographicHash = MessageDigest.getInstance(digestAlgorithm).digest(utf8bytes);

    //BASE64 encode.
    String result = java.util.Base64.getEncoder().encodeToString(crypographicHash);

    //Remove any newline characters to make a single string (rather than multiple seperate BASE64 encoded blocks that are separated by newline)
    result = result.replace("\r", "");
    result = result.replace("\n", "");
    
    // MD5 gives 16 bytes, or 24 Base64 characters ending in "=="; SHA-1 gives 20 bytes, or 28
    // characters ending in "=". An unknown algorithm name throws NoSuchAlgorithmException.
    return result;
  }

  /**
   * Cleans the description.  Called before any use of the description to
   * prevent javascript or other html injection
   * @param rawDesc
   * @return the cleaned description
   */
  private String cleanDescription(String rawDesc)
  {
    // Only '<' is escaped, so "a<b>" becomes "<pre>a&lt;b></pre>". rawDesc must be non-null.
    String desc = "<pre>" + rawDesc.replace("<", "&lt;") + "</pre>";
    return desc;
  }

  /**
   * Extract the agent description from a given raw descriptor
   * @param text is the raw XML WS definition
   * @return the manually HTML encoded description
   */
  public String getAgentDescription(String text)
  {
    ProxyToolDef def = ProxyToolInstaller.getInstance().parseDescription(text);
    // If the text does not parse as a definition, the raw text itself is escaped and wrapped.
    if (def != null)
      text = def.getDescription();
    return cleanDescription(text);
  }

  /**
   * Given a proxyTool, loads the executed web service definition then
   * parses it and returns the ProxyToolDef
   * @param t
   * @return the parsed definition, or null if the client could not be loaded
   */
  public ProxyToolDef loadDefFromTool(ProxyTool t)
  {
    try
    {
      WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
      Id wsClientPk1 = Id.generateId(WsClient.DATA_TYPE, t.get_ws_client_pk1().intValue());
      WsClient cl = wsServiceManager.getClientById(wsClientPk1);

      return ProxyToolInstaller.getInstance().parseDescription(cl.getDescription());
    }
    catch(PersistenceException pe)
    {
      LOG.logError("Failed to load definition based on tool" + t, pe);
    }
    return null;
  }

  /**
   * Convert an Id object into an external integer
   * @param clId
   * @return the pk1, or 0 if the id is not a PkId
   */
  public int idToInteger(Id clId)
  {
    // A null id and a non-PkId both give 0.
    if (clId instanceof PkId)
    {
      PkId pkId = (PkId)clId;
      return pkId.getPk1();
    }
    return 0;
  }
  
  /**
   * Determine one of the many RM link types from a given NavigationItem (where
   * they are currently being rendered).
   * 
   * The current approach is currently an EXACT match based approach -> it does not currently
   * handle wild cards.
   * 
   * @param ni
   * @return the return type, or null if none matches
   */
  private String get_return_type_for_navitem(NavigationItem ni)
  {
    // Families other than the four listed all map to the group page. A listed family with an
    // unlisted subgroup maps to null. A null subgroup never matches "".
    if (ni == null)
      return null;

    String family = ni.getFamily();
    String subgroup = ni.getSubGroup();
    
    if ("admin_main".equals(family))
    {
      if ("system_tools".equals(subgroup))
        return "returntosysadmin";
    }
    else if ("course_tools_area".equals(family))
    {
      if ("".equals(subgroup))
        return "returntocoursetools";
    }
    else if ("control_panel".equals(family))
    {
      if ("course_tools".equals(subgroup))
        return "returntocoursecontrolpanel";
    }
    else if ("0".equals(family))
    {
      if ("".equals(subgroup))
        return "returntomyinstitution";
      if ("course_tools".equals(subgroup))
        return "returntocoursecontrolpanel";
    }
    else
    {
      return "return_to_group_page";
    }
    return null;

  }

  /**
   * Determine one of the many return types from a given ContentHandler 
   * (which should really be the context handler handle) and the type of 
   * action (where it was loaded from).
   * 
   * The current approach is currently an EXACT match based approach -> it does not currently
   * handle wild cards.
   * 
   * @param ch
   * @return the return type, or null if none matches
   */
  private String get_return_type_for_content_handler(ContentHandler ch, String type)
  {
    // ch is not consulted and type must be non-null. create, modify and remove map to the edit
    // list, view to the view list, and anything else to null.
    if (type.equals("create"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("modify"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("remove"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("view"))
    {
      return "return_to_view_folder_list";
    }
    return null;
  }
    
  /**
   * Builds the launcher url and, as a side effect, registers the link on def. Returns null for a
   * null or blank path. With a navigation item, path "/tool/run?x=1" gives
   * "/webapps/blackboard/execute/proxyLauncher?ptId=<id>&linkType=<type>&contentHandler=0&x=1",
   * and the stored link url is "/tool/run".
   */
  public String getNavigationUri(ProxyToolDef def, String type, String path, NavigationItem ni, ContentHandler ch, boolean includeArgsInProxyLink) 
  {
    if (path == null || path.trim().length() == 0)
    {
      return null;
    }

    int argOffset = path.indexOf("?");
    String args = "";
    String basePath;
    if (argOffset != -1)
    {
      args = path.substring(argOffset+1);
      basePath = path.substring(0,argOffset);
    }
    else
    {
      basePath = path;
    }
    
    // Keeps the query on the stored link url too. The query is appended to the launcher url either
    // way.
    if (includeArgsInProxyLink)
    {
      basePath = path; 
    }

    ProxyLink link = new ProxyLink();

    //Set up the link
    link.set_link_type(type);
    link.set_proxy_tools_pk1(ProxyToolUtil.getInstance().idToInteger(def.getPk1()));
    link.set_submit_method(ProxyLink.SubmitMethodType.POST);
    link.set_target_location("_new");

    //The general agent is:
    //   url?args -> strip off the "?" and following args to form the url for the proxy tool.
    link.set_url(basePath);

    //The content handler pk1 is left unset here.
    link.set_content_handlers_pk1(null);
    
    // Stays "" when neither a navigation item nor a content handler is given. With a handler it is
    // a literal marker string, not an id; this method never replaces it.
    String chId = "";
    if (ni != null)
    {
      // ni wins when both are given, and the content handler is then not attached.
      link.set_return_type(get_return_type_for_navitem(ni));
      chId = "0";
    }
    else if (ch != null)
    {
      link.set_pending_content_handler(ch);
      link.set_return_type(get_return_type_for_content_handler(ch, type));
      chId = "@X@ContentHandlerID@X@";
    }

    //Register the link (needed for the link to be used)
    def.addProxyNavigationLink(link);

    // ptId becomes "N/A" when def has no pk1. args are appended verbatim, without encoding.
    Id defID = def.getPk1();
    
    //Create the proxy link.
    String url = 
      "/webapps/blackboard/execute/proxyLauncher" +
      "?ptId=" + (defID == null ? "N/A" : defID.toExternalString()) +
      "&linkType=" + type +
      "&contentHandler=" + chId +
      ((args == null || args.trim().length() == 0) ? "" : "&") + args;

    return url;
  }
    
  /**
   * Get a bundle from a given proxy tool in a given locale
   * @param pt
   * @param locale
   * @return the bundle
   * @throws IOException 
   */
  public BbPropertyResourceBundle getProxyToolBundle(ProxyTool pt, BbLocale locale) throws IOException
  {
    //Is a bundle defined?
    String bundlePath = pt.get_bundle();
    // Returns null, not an empty bundle, when the tool defines no bundle.
    if (bundlePath == null || bundlePath.trim().length() == 0)
    {
      return null;
    }
    
    //Trim out white-space (for convenience)
    String trimmedPath = bundlePath.trim();
    
    //The bundle should be relative.  We should add on any additional arguments if already there
    //(otherwise add a '?' for them).
    boolean hasArgs = (trimmedPath.indexOf('?') != -1);
    String url = pt.get_baseurl() + trimmedPath + (hasArgs ? "&" : "?") + 
      "locale=" + locale.getLocale() +
      "&ourguid=" + pt.get_our_guid(); //Needed in order to generate a mapping back to the used key.

    //Any failure propagates to the caller.
    BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();
    InputStream stream = null;
    try
    {
      URL u = new URL(url);
      stream = u.openStream();
      resBundle.addBundle(stream);
      
      //If that didn't fail then record the locale in the cache.
      PTCacheHelper.addBbLocaleToCache(pt.getId(), locale);
      
      return resBundle;
    }
    finally
    {
      if (stream != null)
      {
        try {stream.close();} catch(Exception ignore) {}
      }
    }
  }
  
  /**
   * Inside a course the result is "COURSE:" plus the role's field name. Otherwise it is
   * "SYSTEM:ADMIN" when SecurityUtil reports the system.administration.top.VIEW entitlement (not
   * taken from context), else "SYSTEM:NONE".
   */
  public String getLtiRole(Context context)
  {
    CourseMembership.Role role = null;
    String myRole = null;
    
    CourseMembership membership = null;
    if (context != null)
    {
      membership = context.getCourseMembership();
    }
    
    if (membership != null)
    {
      //User is probably within a course.
      role = membership.getRole();
      myRole = "COURSE:" + role.toFieldName();
    }
    else if (SecurityUtil.userHasEntitlement("system.administration.top.VIEW"))
    {
      //User has global priveledges (potentially) -> make them an administrator.
      //This is only an issue with system context (as opposed to portal/course context)
      myRole = "SYSTEM:ADMIN"; 
    }
    else
    {
      myRole = "SYSTEM:NONE";
    }
    return myRole;
  }

  /**
   * The bare role field name inside a course; otherwise the same SYSTEM value that getLtiRole
   * gives.
   */
  public String getBbRole(Context context)
  {
    CourseMembership.Role role = null;
    String myRole = null;
    
    CourseMembership membership = null;
    if (context != null)
    {
      membership = context.getCourseMembership();
    }
    
    if (membership != null)
    {
      //User is probably within a course.
      role = membership.getRole();
      myRole = role.toFieldName();
    }
    
    if (myRole != null)
      return myRole;
  
    return getLtiRole(context);
  }
  
  public boolean proxyToolAvailable(ProxyTool proxyTool)
  {
    //Only the active and available flags are checked.
    if (proxyTool.get_active_ind() && proxyTool.get_available_ind())
    {
      return true;
    }
    return false;
  }
  
  /**
   * Unlike copy and import events, a course-deleted event for an unavailable tool is dropped, not
   * deferred, and true is returned.
   */
  public boolean sendCourseDeleted(ProxyTool proxyTool, String courseId)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool)) return true;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-deleted", null);

    if (link != null)
    {
      HashMap<String, String>args = new HashMap<String, String>();
      args.put("course_id", courseId);
      
      return sendSimpleRequest(proxyTool, link.get_url(), args, null, null, link.get_link_type());
    }
    
    return true;    
  }
  
  /**
   * Stored without course or content id, so replay uses no course override. Returns true without
   * storing when the tool's client cannot be found.
   */
  private boolean deferSendCourseCopied(ProxyTool proxyTool, Id originalCourseId, Id newCourseId, boolean exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      String vendorId = cl.getVendorId();
      String programId = cl.getProgramId();
      
      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      
      HashMap<String, String> args = buildCourseCopiedArgs(originalCourseId, newCourseId, exact);
      
      de.deferArgs = args;
      de.deferLinkType = "course-copied";
      de.contentHandlerHandle = null;
      
      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }
    
    return true;
  }
  
  /**
   * Returns true when nothing needs sending: no tool for the id, or no course-copied link. For an
   * unavailable tool it returns the result of storing the event. Any exception, including a
   * malformed strPtId, is logged and reported as true.
   */
  public boolean sendCourseCopied(String strPtId, Id originalCourseId, Id newCourseId, boolean exact)
  {
    try
    {
      ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
      
      Id ptId = Id.generateId(ProxyTool.DATA_TYPE, strPtId);
      ProxyTool proxyTool = ptManager.loadToolById(ptId);
      
      if (proxyTool == null) return true;
      
      if (!proxyToolAvailable(proxyTool))
      {
        return deferSendCourseCopied(proxyTool, originalCourseId, newCourseId, exact);  
      }
      
      ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-copied", null);

      if (link == null) return true;
      
      HashMap<String, String> args = buildCourseCopiedArgs(originalCourseId, newCourseId, exact);
      
      //Just blindly send this request.  It doesn't matter from a consumers point of view if we send too many but that
      //we don't send enough.
      SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link.get_url(), args, null, null, true, link.get_link_type());
      if (res != SimpleRequestResult.SUCCESS)
      {
        LOG.logError("Failed to send course copy for Tool:" + ptId.toExternalString() + " at " + proxyTool.get_baseurl() + " for " 
            + proxyTool.get_our_guid() + 
            ", Original Course Id: " + originalCourseId.toExternalString() + ", New Course Id:" + newCourseId.toExternalString());
        // Only transport errors are deferred. A FAILURE reply returns false below without storing
        // the event.
        if (res == SimpleRequestResult.OTHER_ERROR)
        {
          deferSendCourseCopied(proxyTool, originalCourseId, newCourseId, exact);
          return false;
        }
      }
      return (res == SimpleRequestResult.SUCCESS);
    }
    catch(Exception e)
    {
      LOG.logError("Failed during send course copied",e);
      return true;
    }
  }

  /**
   * Only the two course ids and the copy type; none of the oldId/newId keys used by group and
   * content copies.
   */
  private HashMap<String, String> buildCourseCopiedArgs(Id originalCourseId, Id newCourseId, boolean exact)
  {
    String copyType = getCopyType(exact);
    
    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("oldCourseId", originalCourseId.toExternalString());
    args.put("newCourseId", newCourseId.toExternalString());
    return args;
  }

  private String getCopyType(boolean exact)
  {
    String copyType;
    if (exact)
      copyType = "exact";
    else
      copyType = "shallow";
    return copyType;
  }

  /**
   * As with course-deleted, an unavailable tool makes this return true without sending or
   * deferring.
   */
  public boolean sendCourseExported(ProxyTool proxyTool, Id course_id, String backup_id, boolean exact)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool)) return true;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-exported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
      return sendSimpleRequest(proxyTool, link.get_url(), args, null, null, link.get_link_type());
    }
    return true;    
  }
  
  /**
   * When the tool's client cannot be found, nothing is stored and true is returned.
   */
  private boolean deferSendCourseImported(ProxyTool proxyTool, Id course_id, String backup_id, boolean exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      return deferSendCourseImported(cl.getVendorId(), cl.getProgramId(), course_id, backup_id, exact, proxyTool);
    }
    
    return true;
  }

  /**
   * The course id is stored on the event so replay rebuilds it as a course Id and loads that
   * course's settings.
   */
  public boolean deferSendCourseImported(String vendorId, String programId, Id course_id, String backup_id, boolean exact, ProxyTool proxyTool)
  {
    DeferredEvent de = new DeferredEvent();
    de.contentId = null;
    de.courseId = course_id.toExternalString();
    
    HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
    
    de.deferArgs = args;
    de.deferLinkType = "course-imported";
    
    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
  }
  
  /**
   * SUCCESS returns true. FAILURE returns false without deferring. OTHER_ERROR stores the event
   * and returns false whatever the store returned. The course id is passed as an override so
   * settings come from the imported course.
   */
  public boolean sendCourseImported(ProxyTool proxyTool, Id course_id, String backup_id, boolean exact)
  {
    if (proxyTool == null) return true;
    
    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendCourseImported(proxyTool, course_id, backup_id, exact);      
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-imported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
      
      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, course_id, null, true, link.get_link_type());
      if (result == SimpleRequestResult.SUCCESS)
        return true;
      if (result == SimpleRequestResult.FAILURE)
        return false;
      
      deferSendCourseImported(proxyTool, course_id, backup_id, exact);
      
      return false;
    }
    
    return true;    
  }

  private HashMap<String, String> buildCourseImportedArgs(Id course_id, String backup_id, boolean exact)
  {
    HashMap<String, String> args = new HashMap<String, String>();
    String copyType = getCopyType(exact);
    args.put("type", copyType);
    args.put("backup_id", backup_id);
    args.put("course_id", course_id.toExternalString());
    return args;
  }

  /**
   * Dropped rather than deferred when the tool is unavailable.
   */
  public boolean sendGroupExported(ProxyTool proxyTool, String course_id, Id group_id, String backup_id, boolean exact)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool)) return true;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "group-exported", null);
    if (link != null)
    {
      HashMap<String, String> args = new HashMap<String, String>();
      String copyType = getCopyType(exact);
      args.put("type", copyType);
      args.put("backup_id", backup_id);
      args.put("course_id", course_id);
      args.put("group_id", group_id.toExternalString());
      
      return sendSimpleRequest(proxyTool, link.get_url(), args, null, null, link.get_link_type());
    }
    
    return true;
  }

  private boolean deferSendGroupImported(ProxyTool proxyTool, Id course_id, String backup_id, boolean exact, Id oldGroupId, Id newGroupId)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      return deferSendGroupImported(cl.getVendorId(), cl.getProgramId(), course_id, backup_id, exact, oldGroupId, newGroupId, proxyTool);
    }
    
    return true;
  }

  public boolean deferSendGroupImported(String vendorId, String programId, Id course_id, String backup_id, boolean exact, Id oldGroupId, Id newGroupId, 
      ProxyTool proxyTool)
  {
    DeferredEvent de = new DeferredEvent();
    de.contentId = null;
    de.courseId = course_id.toExternalString();
    HashMap<String, String> args = buildGroupImportedArgs(course_id, backup_id, exact, oldGroupId, newGroupId);
    de.deferArgs = args;
    de.deferLinkType = "group-imported";
    
    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
  }
  
  /**
   * Same outcome handling as sendCourseImported.
   */
  public boolean sendGroupImported(ProxyTool proxyTool, Id course_id, String backup_id, boolean exact, Id oldGroupId, Id newGroupId)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendGroupImported(proxyTool, course_id, backup_id, exact, oldGroupId, newGroupId);      
    }
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "group-imported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildGroupImportedArgs(course_id, backup_id, exact, oldGroupId, newGroupId);
      
      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, course_id, null, true, link.get_link_type());
      if (result == SimpleRequestResult.SUCCESS)
        return true;
      if (result == SimpleRequestResult.FAILURE)
        return false;
      
      deferSendGroupImported(proxyTool, course_id, backup_id, exact, oldGroupId, newGroupId);
      
      return false;
    }
    
    return true;
  }

  /**
   * Course-import arguments plus old_group_id and new_group_id.
   */
  private HashMap<String, String> buildGroupImportedArgs(Id course_id, String backup_id, boolean exact, Id oldGroupId, Id newGroupId)
  {
    HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
    args.put("old_group_id", oldGroupId.toExternalString());
    args.put("new_group_id", newGroupId.toExternalString());
    return args;
  }
  
  /**
   * Does not check availability itself; sendContentCopiedEx does that and defers. The link is
   * looked up for this content handler, and true is returned when there is none.
   */
  public boolean sendContentCopied(ProxyTool proxyTool, String contentHandlerHandle, Id contentHandlerId, Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId, String externalContentId)
  {
    if (proxyTool == null) return true;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-copied", contentHandlerId);
    if (link != null)
    {
      return sendContentCopiedEx(proxyTool, contentHandlerHandle, originalContentId, originalCourseId, newContentId, newCourseId, link.get_url(), externalContentId, false);
    }
    
    return true;
  }

  private boolean deferSendContentCopied(ProxyTool proxyTool, String contentHandlerHandle, Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId,
      String externalId, boolean force_exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      String vendorId = cl.getVendorId();
      String programId = cl.getProgramId();
      
      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      
      HashMap<String, String> args = buildContentCopiedArgs(originalContentId, originalCourseId, newContentId, newCourseId, externalId, force_exact);
      
      de.deferArgs = args;
      de.deferLinkType = "content-copied";
      de.contentHandlerHandle = contentHandlerHandle;
      
      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }
    
    return true;
  }

  /**
   * Always signs with link type "content-copied", whatever link_url was taken from.
   */
  public boolean sendContentCopiedEx(ProxyTool proxyTool, String contentHandlerHandle, Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId, String link_url, String externalId, boolean force_exact)
  {
    if (proxyTool == null) return true;
    
    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentCopied(proxyTool, contentHandlerHandle, originalContentId, originalCourseId, newContentId, newCourseId, externalId,force_exact);      
    }
    
    HashMap<String, String> args = buildContentCopiedArgs(originalContentId, originalCourseId, newContentId, newCourseId, externalId, force_exact);
    
    //Just blindly send this request.  It doesn't matter from a consumers point of view if we send too many but that
    //we don't send enough.
    SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link_url, args, null, null, true, "content-copied");
    if (res != SimpleRequestResult.SUCCESS)
    {
      LOG.logError("Failed to send content-copied copy for Tool:" + proxyTool.getId().toExternalString() + " at " + proxyTool.get_baseurl() + " for " 
          + proxyTool.get_our_guid() + 
          ", Original Course Id: " + originalCourseId.toExternalString() + ", OrigContent:" + originalContentId.toExternalString() + 
          ", New Course Id:" + newCourseId.toExternalString());
      if (res == SimpleRequestResult.OTHER_ERROR)
      {
        deferSendContentCopied(proxyTool, contentHandlerHandle, originalContentId, originalCourseId, newContentId, newCourseId, externalId,force_exact);      
        return false;
      }
    }
    
    return (res == SimpleRequestResult.SUCCESS);
  }
  
  private HashMap<String, String> buildContentCopiedArgs(Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId, String externalId, boolean force_exact)
  {
    HashMap<String, String> args = buildGroupCopiedArgs(originalContentId, originalCourseId, newContentId, newCourseId, force_exact);
    
    // externalId may still be null after the lookup; the null entry is then dropped before
    // signing.
    externalId = extractExternalIdIfRequired(originalContentId,externalId);
    
    args.put("external_content_id", externalId);
    
    return args;
  }

  private String extractExternalIdIfRequired(Id originalContentId, String externalId)
  {
    // Only looked up when the caller passed null; an empty string is kept as it is. Any exception
    // while loading the content or reading its body is logged and leaves externalId null.
    if (externalId == null)
    {
      //Query the original content body for an external id.
      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content c = loader.loadById(originalContentId);
        
        FormattedText ft = c.getBody();
        
        if (ft != null)
        {
          ContentBodyTextHelper cbth = new ContentBodyTextHelper(ft.getText());
          externalId = cbth.getExtId();
        }
      }
      catch(Exception e)
      {
        LOG.logError("Failed to load original content " + originalContentId.toExternalString() + " to get the external id");
      }
    }
    return externalId;
  }

  private boolean deferSendGroupCopied(ProxyTool proxyTool, Id originalGroupId, Id originalCourseId, Id newGroupId, Id newCourseId, boolean force_exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      String vendorId = cl.getVendorId();
      String programId = cl.getProgramId();
      
      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      
      HashMap<String, String> args = buildGroupCopiedArgs(originalGroupId, originalCourseId, newGroupId, newCourseId, force_exact);
      
      de.deferArgs = args;
      de.deferLinkType = "group-copied";
      de.contentHandlerHandle = null;
      
      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }
    
    return true;
  }

  public boolean sendGroupCopiedEx(ProxyTool proxyTool, Id originalGroupId, Id originalCourseId, Id newGroupId, Id newCourseId, String link_url, boolean force_exact)
  {
    if (proxyTool == null) return true;
    
    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendGroupCopied(proxyTool, originalGroupId, originalCourseId, newGroupId, newCourseId, force_exact);      
    }
    
    HashMap<String, String> args = buildGroupCopiedArgs(originalGroupId, originalCourseId, newGroupId, newCourseId, force_exact);
    
    //Just blindly send this request.  It doesn't matter from a consumers point of view if we send too many but that
    //we don't send enough.
    SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link_url, args, null, null, true, "group-copied");
    if (res != SimpleRequestResult.SUCCESS)
    {
      LOG.logError("Failed to send group copy for Tool:" + proxyTool.getId().toExternalString() + " at " + proxyTool.get_baseurl() + " for " 
          + proxyTool.get_our_guid() + 
          ", Original Course Id: " + originalCourseId.toExternalString() + ", Original Group:" + originalGroupId.toExternalString() + 
          ", New Course Id:" + newCourseId.toExternalString());
      if (res == SimpleRequestResult.OTHER_ERROR)
      {
        deferSendGroupCopied(proxyTool, originalGroupId, originalCourseId, newGroupId, newCourseId, force_exact);      
        return false;
      }
    }
    
    return (res == SimpleRequestResult.SUCCESS);
  }

  /**
   * Exact when forced or when the copy stays within one course, shallow otherwise. With
   * force_exact=false, course A to A gives exact and A to B gives shallow. Content copies reuse
   * this builder, so their ids go out as oldId and newId.
   */
  private HashMap<String, String> buildGroupCopiedArgs(Id originalGroupId, Id originalCourseId, Id newGroupId, Id newCourseId, boolean force_exact)
  {
    String copyType;
    
    if (force_exact)
    {
      copyType = "exact";
    }
    else
    {
      if (originalCourseId.equals(newCourseId))
      {
        copyType = "exact";
      }
      else
      {
        copyType = "shallow";
      }
    }
    
    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("oldId", originalGroupId.toExternalString());
    args.put("newId", newGroupId.toExternalString());
    args.put("oldCourseId", originalCourseId.toExternalString());
    args.put("newCourseId", newCourseId.toExternalString());
    return args;
  }

  private boolean deferSendContentDeleted(ProxyTool proxyTool, String contentHandlerHandle, Id originalContentId, Id originalCourseId, String externalContentId)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      String vendorId = cl.getVendorId();
      String programId = cl.getProgramId();
      
      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      
      HashMap<String, String> args = buildContentDeletedArgs(originalContentId, originalCourseId, externalContentId);
      
      de.deferArgs = args;
      de.deferLinkType = "content-deleted";
      de.contentHandlerHandle = contentHandlerHandle;
      
      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }
    
    return true;
  }

  /**
   * An unavailable tool gets the event deferred together with the handler handle, so replay can
   * find the handler-specific link.
   */
  public boolean sendContentDeleted(ProxyTool proxyTool, String contentHandlerHandle, Id contentHandlerId, Id originalContentId, Id originalCourseId, String externalContentId)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentDeleted(proxyTool, contentHandlerHandle, originalContentId, originalCourseId, externalContentId);
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-deleted", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentDeletedArgs(originalContentId, originalCourseId, externalContentId);
      
      //Just blindly send this request.  It doesn't matter from a consumers point of view if we send too many but that
      //we don't send enough.
      SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link.get_url(), args, null, null, true, link.get_link_type());
      if (res != SimpleRequestResult.SUCCESS)
      {
        LOG.logError("Failed to send content-deleted for Tool:" + proxyTool.getId().toExternalString() + " at " + proxyTool.get_baseurl() + " for " 
            + proxyTool.get_our_guid() + 
            ", Original Course Id: " + originalCourseId.toExternalString() + ", OrigContent:" + originalContentId.toExternalString());
        
        if (res == SimpleRequestResult.OTHER_ERROR)
        {
          deferSendContentDeleted(proxyTool, contentHandlerHandle, originalContentId, originalCourseId, externalContentId);
          return false;
        }
      }
     
      return (res == SimpleRequestResult.SUCCESS);
    }
    
    return true;
  }

  /**
   * external_content_id is sent only when known; content_id and course_id are always sent.
   */
  private HashMap<String, String> buildContentDeletedArgs(Id originalContentId, Id originalCourseId, String externalContentId)
  {
    HashMap<String, String> args = new HashMap<String, String>();
    if (externalContentId != null)
    {
      args.put("external_content_id", externalContentId);
    }
    args.put("content_id", originalContentId.toExternalString());
    args.put("course_id", originalCourseId.toExternalString());
    return args;
  }

  /**
   * Dropped rather than deferred when the tool is unavailable.
   */
  public boolean sendContentExported(ProxyTool proxyTool, Id contentHandlerId, Id courseId, Id contentId, String backupId, boolean exact)
  {
    if (proxyTool == null) return true;
    
    if (!proxyToolAvailable(proxyTool)) return true;
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-exported", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId, backupId, exact);
      return sendSimpleRequest(proxyTool, link.get_url(), args, null, null, link.get_link_type());
    }
    return true;
  }

  private boolean deferSendContentImported(ProxyTool proxyTool, String contentHandlerHandle, Id courseId, Id contentId, String backupId, boolean exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {      
      return deferSendContentImported(cl.getVendorId(), cl.getProgramId(), contentHandlerHandle, courseId, contentId, backupId, exact, proxyTool);
    }
    
    return true;
  }

  /**
   * Stores both content and course ids so replay can pass them as overrides when loading settings.
   */
  public boolean deferSendContentImported(String vendorId, String programId, String contentHandlerHandle, Id courseId, Id contentId, String backupId, boolean exact, ProxyTool proxyTool)
  {
    DeferredEvent de = new DeferredEvent();
    de.contentId = contentId.toExternalString();
    de.courseId = courseId.toExternalString();
    HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId, backupId, exact);
    de.deferArgs = args;
    de.deferLinkType = "content-imported";
    de.contentHandlerHandle = contentHandlerHandle;
    
    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
  }

  public boolean sendContentImported(ProxyTool proxyTool, String contentHandlerHandle, Id contentHandlerId, Id courseId, Id contentId, String backupId, boolean exact)
  {
    if (proxyTool == null) return true;

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentImported(proxyTool, contentHandlerHandle, courseId, contentId, backupId, exact);      
    }
    
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-imported", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId, backupId, exact);
      
      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, courseId, contentId, true, link.get_link_type());
      if (result == SimpleRequestResult.SUCCESS)
        return true;
      if (result == SimpleRequestResult.FAILURE)
        return false;
      
      deferSendContentImported(proxyTool, contentHandlerHandle, courseId, contentId, backupId, exact);
      
      return false;
    }
    
    return true;
  }

  private HashMap<String, String> buildContentExportedImportedArgs(Id courseId, Id contentId, String backupId, boolean exact)
  {
    String copyType = getCopyType(exact);
    
    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("content_id", contentId.toExternalString());
    args.put("course_id", courseId.toExternalString());
    args.put("backup_id", backupId);
    return args;
  }
  
  /**
   * SUCCESS is an exact success reply, FAILURE any other reply, and OTHER_ERROR any exception,
   * including a failed replay of deferred events. Only OTHER_ERROR leads to deferral.
   */
  public static enum SimpleRequestResult
  {
    SUCCESS,
    FAILURE,
    OTHER_ERROR,
  }
  
  /**
   * Always treats the call as a normal event, so pending events are flushed first. FAILURE and
   * OTHER_ERROR both collapse to false, so callers of this variant never defer.
   */
  public boolean sendSimpleRequest(ProxyTool tool, String url, HashMap<String, String> extraArgs, Id courseIdOverride, Id contentIdOverride, String linkType)
  {
    SimpleRequestResult result = sendSimpleRequestEx(tool, url, extraArgs, courseIdOverride, contentIdOverride, true, linkType);
    if (result == SimpleRequestResult.SUCCESS)
      return true;
    return false;
  }
  
  private SimpleRequestResult sendSimpleRequestEx(ProxyTool tool, String url, HashMap<String, String> extraArgs, Id courseIdOverride, Id contentIdOverride, boolean handlingNormalEvents, String linkType)
  {
    try
    {
      // A thrown exception maps to OTHER_ERROR and a false result to FAILURE. Senders defer an
      // event only on OTHER_ERROR; FAILURE means the tool answered and is not retried.
      boolean res = sendSimpleRequestImpl(tool, url, extraArgs, courseIdOverride, contentIdOverride, handlingNormalEvents, linkType);
      
      if (res)
        return SimpleRequestResult.SUCCESS;
      else 
        return SimpleRequestResult.FAILURE;
    }
    catch(Exception e)
    {
      //This is typically because the PT is inactive/unavailable -> so we don't want to log an error here.
      LOG.logDebug("Failed during send simple response to proxy tool server",e);    
      
      return SimpleRequestResult.OTHER_ERROR;
    }
  }
  
  /**
   * Cached for the process lifetime, with 0 meaning not read yet. The value is milliseconds from
   * bbconfig.proxy.server.socket.timeout. An unparseable value gives 120000 (two minutes), and
   * anything below 1000 is raised to 1000: "500", "0" and "-5" all yield 1000. Because 0 is
   * raised, the cache never stays at 0 after the first call.
   */
  private static int proxyServerSocketTimeout = 0;
  private int getProxyServerSocketTimeout()
  {
    if (proxyServerSocketTimeout == 0)
    {
      String pssTimeout = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.proxy.server.socket.timeout", "120000");
      try
      {
        proxyServerSocketTimeout = Integer.parseInt(pssTimeout);
      }
      catch(Exception e)
      {
        proxyServerSocketTimeout = 120000;
      }
      if (proxyServerSocketTimeout < 1000)//Enforce a minimum of one second.
        proxyServerSocketTimeout = 1000;
    }
    
    return proxyServerSocketTimeout;
  }
  
  private boolean sendSimpleRequestImpl(ProxyTool tool, String linkUrl, HashMap<String,String>extraArgs, Id courseIdOverride, Id contentIdOverride, boolean handlingNormalEvents, String linkType) throws Exception
  {
    Integer wsClientId = tool.get_ws_client_pk1();
    WsClient ws = WebserviceConfiguration.getWsClient(wsClientId);
    
    String vendorId = ws.getVendorId();
    String programId = ws.getProgramId();
    
    // Pending deferred events go out before the new request so the tool receives them in the order
    // they happened. If the replay fails, the exception becomes OTHER_ERROR in
    // sendSimpleRequestEx, and the event senders then defer the current event too.
    if (handlingNormalEvents && tool.getPendingEventsInd())
    {
      //Only handle deferred events for 'normal' events (rather that isolated events). 
      //Otherwise deferred events are getting sent every time for activity similar to that started by the user right now
      //which isn't very efficient.
      if (!sendDeferredEvents(vendorId, programId))
      {
        throw new Exception("Failed to send deferred events to " + vendorId + ":" + programId);
      }
    }
    
    //Split out the url into it's additional GET arguments (so that we can pass them along as part of the HREF/Location)...
    //as well as the base url.
    String url = linkUrl;
    // Stays null when the link url has no query; extractArgsFromUrl then returns an empty map.
    String urlArgs = null;
    
    int argIndex = url.indexOf('?');
    if (argIndex != -1)
    {
      urlArgs = url.substring(argIndex+1);
      url = url.substring(0,argIndex);
    }
    
    String serverToServerUrl = tool.get_server_to_server_baseurl();
    String httpsUrl = tool.get_ssl_baseurl(); 
    String httpUrl = tool.get_baseurl();
    String ourguid = tool.get_our_guid();
    
    String attemptedUrl = "";
    try
    {    
      Context context = ContextManagerFactory.getInstance().getContext();
  
      HttpClient hc = new HttpClient();
      
      // Base url precedence is server-to-server, then https, then plain http. usedServerToServer
      // stays true only when the server-to-server url was chosen, and only then is the https retry
      // below allowed.
      String baseUrl = serverToServerUrl;
      boolean usedServerToServer = true;
      
      if (StringUtil.isEmpty(baseUrl))
      {
        usedServerToServer = false;
        baseUrl = httpsUrl;
      }
      
      if (StringUtil.isEmpty(baseUrl))
      {
        baseUrl = httpUrl;
      }
      
      attemptedUrl = baseUrl + url;
      
      //Send the request as UTF-8.
      HttpClientParams hcp = hc.getParams();
      hcp.setContentCharset("UTF-8");
      
      //Set to use only this timeout for connecting.  This might cause a block up of a thread in the event that the connection dies horribly.
      hcp.setConnectionManagerTimeout(0L);

      //Ensure that blocking reads time out (configurable, two minutes by default).
      hcp.setSoTimeout(this.getProxyServerSocketTimeout());
  
      PostMethod postRequest = null;
      
      //Generate a ticket for the request.
      WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
      String ticket = wsServiceManager.generateInboundTicket();
      
      Id userid = context.getUserId();
      String userId = null;
      if (userid != null)
      {
        userId = userid.toExternalString();
      }

      String ltiRole = getLtiRole(context);
      String bbRole = getBbRole(context);

      // Always sent empty for these server-to-server requests.
      String returnurl = "";
      
      Map<String,String> profileArgs = extractArgsFromUrl(urlArgs);

      //Build up a set of args for signing.
      Map<String, String> macArgs = new HashMap<String, String>();
      if (extraArgs != null)
      {
        for(Map.Entry<String, String>e : extraArgs.entrySet())
        {
          String key = e.getKey();
          String value = e.getValue();
          // Entries with a null key or value are dropped. For example, an unknown
          // external_content_id is simply not sent.
          if (key != null && value != null)
          {
            macArgs.put(key,value);
          }
        }
      }
      
      // These fixed arguments are put after extraArgs, so an extra argument named ticket, userid,
      // role, tcrole, ourguid or returnurl is replaced. userid is null when the context has no
      // user, and HashMap accepts that value.
      macArgs.put("ticket", ticket);
      macArgs.put("userid", userId);
      macArgs.put("role", ltiRole);
      macArgs.put("tcrole", bbRole);
      macArgs.put("ourguid", ourguid);
      macArgs.put("returnurl", returnurl);
      
      //Add in any settings.  These are the settings which have been set up by whoever is using this system.
      //Tool providers can pull out the settings and perform settings fixup if they wish, or they can just as easily choose to ignore
      //them.
      Map<String, String> toolSettingArgs = new HashMap<String, String>();

      // Settings are gathered only for normal events. Because each scope is added after the
      // previous one, the same key resolves as content over course over system.
      if (handlingNormalEvents)
      {
        //(a) System settings (where courseid is null).
        HashMap<String,String> systemSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.System, null, vendorId, programId);
        addSettingsToMacArgs(systemSettings, toolSettingArgs);
        
        
        //(b) Course settings for the override course, or the current course if there is none.
        Id courseId = courseIdOverride == null ? context.getCourseId() : courseIdOverride;
        if (courseId != null && courseId != Id.UNSET_ID)
        {
          HashMap<String,String> courseSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Course, courseId.toExternalString(), vendorId, programId);
          addSettingsToMacArgs(courseSettings, toolSettingArgs);
        }
        
        //(c) Content settings.  This allows content to specify additional settings.
        Id contentId = contentIdOverride == null ? context.getContentId() : contentIdOverride;  //note that this should normally be null (because we tend not to use content handlers).
        if (contentId != null && !contentId.equals(Id.UNSET_ID))
        {
          HashMap<String,String> contentSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Content, contentId.toExternalString(), vendorId, programId);
          addSettingsToMacArgs(contentSettings, toolSettingArgs);
        }
      }
      
      String password = ws.getSharedSecret();
      // Inside transformAndSign later maps win. Profile arguments from the link url override tool
      // settings, which override the fixed and event arguments.
      Map<String,String> finalArgs = ProxyToolUtil.getInstance().transformAndSign(macArgs,toolSettingArgs, profileArgs, password, tool.getDigestAlgorithm(), tool.getOutboundMessageSecurity(), tool.getLtiVersion(), linkType);
      
      // The POST goes to the link url without its query. The query travels as profile arguments in
      // the form body instead.
      postRequest = new PostMethod(attemptedUrl);
      for(Map.Entry<String, String>e : finalArgs.entrySet())
      {
        postRequest.addParameter(e.getKey(), e.getValue());
      }
      
      //Execute the method (with an attempt at resolving any server issues)
      try
      {
        // An SSL handshake failure gets a single retry, and only when the server-to-server url was
        // used and an https url exists. Any other exception goes straight to the outer catch,
        // where it is logged and rethrown.
        hc.executeMethod(postRequest);            
      }
      catch(SSLHandshakeException she) 
      {
        try
        {
          //On failure fall back to the https url; a secure request is never retried without ssl.
          if (usedServerToServer && StringUtil.notEmpty(httpsUrl))
          {
            //Server to server fallback plan.
            LOG.logError(
                "Server-to-server communication failed to " + postRequest.getURI().getURI() + ".  Attempting communication with the https url.  " +
                "Note this error was logged because the proxy tool descriptor contains the server-to-server baseurl element.",
                she);
            // The retry keeps the same path and form parameters; only the base url changes.
            // attemptedUrl is updated first so the outer log names the url actually tried.
            attemptedUrl = httpsUrl + url;
            postRequest.setURI(new URI(attemptedUrl,false));      
            //might throw another exception which is caught by the outer try catch
            hc.executeMethod(postRequest);
          }
          else
          {
            throw she;
          }
        }
        catch(SSLHandshakeException sshe)
        {
          // Also reached when the first handshake failure is rethrown because no retry applies.
          LOG.logError(
              "Secure (ssl) server to server communication failed to " + postRequest.getURI().getURI() + ".  " +
              "Note this error was logged because the proxy tool descriptor contains the https baseurl element.",
              sshe);
          //handled by the outer try catch
          throw sshe;
        }
      }
      // True only when the trimmed body equals AJAX_SUCCESS_RESPONSE. A null body, the error reply
      // or any other text gives false, which callers see as FAILURE and do not defer. The HTTP
      // status code is not examined.
      String result = postRequest.getResponseBodyAsString();
      
      //If we get a null response then the proxy server didn't have something properly setup.
      if (result == null || result.trim().equals(AJAX_ERROR_RESPONSE))
        return false;
      //Only an exact SUCCESS response counts as success.
      if (result.trim().equals(AJAX_SUCCESS_RESPONSE))
        return true;
      
      return false;
    }
    catch(Exception e)
    {
      LOG.logError("Failed to communicate with the proxy tool server at " + attemptedUrl, e);
      throw e;
    }
  }

  /**
   * Null keys and values are skipped. Existing keys are overwritten, which is what gives later
   * setting scopes precedence.
   */
  public void addSettingsToMacArgs(HashMap<String,String> settings, Map<String, String> macArgs)
  {
    if (settings == null || settings.size() == 0)
      return;

    for(Map.Entry<String, String> element : settings.entrySet())
    {
      String key = element.getKey();
      String value = element.getValue();
      if (key != null && value != null)
      {
        macArgs.put(key, value);
      }
    }
  }

  /**
   * No URL decoding is done. Pieces without '=' are dropped, only the first '=' splits, and a
   * later duplicate wins. "a=1&b&c=x=y&a=2" gives {a=2, c=x=y}. Null gives an empty map.
   */
  public Map<String, String> extractArgsFromUrl(String urlArgs)
  {
    Map<String,String> postArgs = new HashMap<String,String>();
    if (urlArgs != null)
    {
      String[] args = urlArgs.split("&");
      
      for(String arg: args)
      {
        int eIndex = arg.indexOf('=');
        if (eIndex != -1)
        {
          String key = arg.substring(0,eIndex);
          String value = arg.substring(eIndex+1);
          postArgs.put(key, value);
        }
      }
    }
    return postArgs;
  }

  /**
   * Transforms the arguments to LTI form where required and signs them.
   * @param args
   * @param toolSettingArgs
   * @param profileArgs
   * @param secret
   * @return the final arguments
   */
  public Map<String, String> transformAndSign(Map<String, String> args, Map<String, String> toolSettingArgs, Map<String, String>profileArgs, String secret, 
      String digestAlgorithm, String securityScheme, String ltiVersion, String linkType)
  {
    //Before signing, we must now transform to 'LTI' form.
    //We therefore have to remap arguments, based on the LTI version and the linkType attached to the request.
    
    Map<String,String> finalArgs = new HashMap<String,String>(args.size());
    
    // The legacy form is used for a null version or exactly "2.0-July08". Any other string goes
    // through LTIMapping even if LTIMapping has no entries for it.
    if (ltiVersion == null || ltiVersion.equals("2.0-July08"))
    {
      //If no LTI version specified then just follow the old method.
      finalArgs.putAll(args);
      finalArgs.putAll(toolSettingArgs);
      finalArgs.putAll(profileArgs);
    }
    else
    {

      //Update message_type to match the type of request.
      String messageType = LTIMapping.lookupMessageType(ltiVersion, linkType);
      if (messageType != null)
      {
        // This writes into the caller's args map, not only into finalArgs.
        args.put("message_type", messageType);
      }

      //If there is no transformation for arguments then add all the arguments in,
      //otherwise add in the transformed ones.
      Map<String, String> remaps = LTIMapping.lookupLinkArgumentRemapTable(ltiVersion, linkType);
      if (remaps == null)
      {
        finalArgs.putAll(args);
      }
      else
      {
        //Transform argument names....
        for(Map.Entry<String, String>e : args.entrySet())
        {
          String key = e.getKey();
          String value = e.getValue();
          
          //See whether we can remap it (and if so then do so).
          String newKey = remaps.get(key);
          // Names with no remap entry keep their name. If two names remap to the same target, the
          // one HashMap iteration visits last wins.
          if (newKey != null)
          {
            finalArgs.put(newKey, value);
          }
          else
          {
            //Arguments without a remapping keep their name.
            finalArgs.put(key, value);
          }
        }
      }

      // Settings and profile arguments are added after remapping, so they are never renamed. They
      // override remapped arguments of the same name.
      finalArgs.putAll(toolSettingArgs);
      
      //Finally push in any additional fields from the post.
      finalArgs.putAll(profileArgs);
    }
    
    String nonce; 
    
    if (securityScheme == null)
    {
      securityScheme = "lti_basic_hash_message_security";    
    }
    
    // For the OAuth scheme no nonce, timestamp or mac is added, and the arguments are returned as
    // they are.
    if (securityScheme.equals("lti_oauth_hash_message_security"))
    {
      //Not implemented: log an error and leave the arguments unsigned.
      LOG.logError("Security Scheme: " + securityScheme + " is not supported", new Exception("forStackTrace"));
    }
    else
    {
      //Warn about falling back to LTI Basic Message Security
      if (!securityScheme.equals("lti_basic_hash_message_security"))
      {
        LOG.logError("Unknown security scheme requested: " + securityScheme + " - falling back to " + "lti_basic_hash_message_security", new Exception("forStackTrace"));
      }
      
      //Add a timestamp and nonce...
      String timestamp = System.currentTimeMillis() + "";
      nonce = UuidFactory.createUuid();
      
      finalArgs.put("nonce", nonce);
      finalArgs.put("timestamp", timestamp);
      
      //Generate the MAC from the request.
      String mac = ProxyToolUtil.getInstance().generateMAC(finalArgs, secret, digestAlgorithm, securityScheme);
      
      // Added last so the mac is not part of its own input.
      finalArgs.put("mac", mac);
    }
    
    return finalArgs;
  }

  /**
   * There are different ways of signing the client message; the security profile extension
   * supporting the requested scheme generates the MAC.
   */
  public String generateMAC(Map<String, String> args, String secret, String digestAlgorithm, String securityScheme) 
  {
    // A null scheme defaults to lti_basic_hash_message_security and a null digest to MD5. The
    // first registered profile that supports the scheme produces the token, so registration order
    // decides between profiles that claim the same scheme.
    try
    {
      //Get list of extensions. 
      if (securityScheme == null)
      {
        securityScheme = "lti_basic_hash_message_security";    
      }
      if (digestAlgorithm == null)
      {
        digestAlgorithm = "MD5";    
      }
      Collection<SecurityProfile> extensions = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.proxyToolSecurityProfile");
      
      for(SecurityProfile profile : extensions)
      {
        if (profile.supportsSecurityScheme(securityScheme))
        {
          return profile.generateMACAuthenticationToken(args, secret, digestAlgorithm);        
        }
      }
      LOG.logError("Invalid security scheme specified for MAC token generation: "+ securityScheme);
    }
    catch(Exception e)
    {
      LOG.logError("Failed to generate authentication token.",e);
    }
    
    // When no profile matches or generation throws, a random formatted UUID is returned. The
    // caller always gets a non-null string, but it is not derived from the arguments or the
    // secret.
    return UuidFactory.createFormattedUuid();
  }

  /**
   * Same lookup as generateMAC, but it calls the profile's webservice token method. A null scheme
   * defaults to bb:connect-ws-security instead.
   */
  public String generateWebserviceAuthenticationToken(Map<String, String> args, String secret, String digestAlgorithm, String securityScheme) 
  {
    try
    {
      //Get list of extensions.  Use the security scheme to match the right one.  If no security scheme specified
      //then default to the generic webservice scheme.
      if (securityScheme == null)
      {
        securityScheme = "bb:connect-ws-security";    
      }
      if (digestAlgorithm == null)
      {
        digestAlgorithm = "MD5";    
      }
      Collection<SecurityProfile> extensions = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.proxyToolSecurityProfile");
      
      for(SecurityProfile profile : extensions)
      {
        if (profile.supportsSecurityScheme(securityScheme))
        {
          return profile.generateWebserviceAuthenticationToken(args, secret, digestAlgorithm);        
        }
      }
      LOG.logError("Invalid security scheme specified for authentication token generation: "+ securityScheme);
    }
    catch(Exception e)
    {
      LOG.logError("Failed to generate authentication token.",e);
    }
    
    return UuidFactory.createFormattedUuid();
  }
  
  
  /**
   * Returns 0 when the request may proceed. Otherwise it returns the code of the first check that
   * stopped it. 6: the user lacks reqEntitlement (checked first, skipped when null). 5: the tool
   * is null, or its client is missing or has no shared secret. 8: the ping reply was not a
   * success. 7: contacting the tool threw.
   */
  public int canProcessRequest(final ProxyTool pt, String reqEntitlement)
  {
    if (reqEntitlement != null)
    {
      if (!SecurityUtil.userHasEntitlement(reqEntitlement))
      {
        return 6;
      }
    }

    // client still exists and has password 
    if (!checkForNullPassword(pt))
    {
      return 5; 
    }

    try
    {
      if(checkServerAvailability(pt)) 
      {
        return 0;
      }
      return 8;
    }
    catch(Exception e)
    {
      return 7;
    }
  }
  
  /**
   * With a ping link, the result is that ping's outcome, and the ping also flushes pending events
   * first. Without a ping link the result is always true; any replay of pending events is
   * attempted but its outcome is ignored. Exceptions from the ping propagate to canProcessRequest.
   */
  private boolean checkServerAvailability(ProxyTool proxyTool) throws Exception
  {
    // Send a ping event if the tool defines one; otherwise only flush any deferred events.
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "ping", null);
    if(link != null )
      return sendSimpleRequestImpl(proxyTool, link.get_url(), null, null, null, true, link.get_link_type());
    
    if (proxyTool.getPendingEventsInd())
    {
      // Only called when there are pending (deferred) events to be sent.
      WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
      if (cl != null)
      {      
        sendDeferredEvents(cl.getVendorId(), cl.getProgramId());
      }
    }
    else
    {
      // no pending events no place to send, so always set as true.
      return true;
    }

    return true;
  }

  private boolean checkForNullPassword(ProxyTool pt)
  {
    if( pt == null ) 
    {
      LOG.logError("Proxy tool is null");
      return false;
    }
    
    WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
    WsClient wsClient = null;

    try
    {
      // A PersistenceException while loading the client is logged and counts as no password.
      wsClient = wsServiceManager.getClientById(Id.generateId(WsClient.DATA_TYPE, pt.get_ws_client_pk1().intValue()));

      if (wsClient == null) 
      {
        return false; 
      }

      String secret = wsClient.getSharedSecret();

      // Both null and "" count as no secret.
      if (secret != null && secret.length() > 0)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (PersistenceException e)
    {
      LOG.logError("Failed to load webservice client by id:" + pt.get_ws_client_pk1(), e);
    }
    return false;
  }

  /**
   * Null for a null handler, or for a handler whose tool id is null or UNSET_ID.
   */
  public String getProxyToolState(ContentHandler ch)
  {
    if (ch == null)
    {
      return null;
    }

    Id ptId = ch.getProxyToolId();

    if (ptId == null)
    {
      return null;
    }
    
    if (ptId.equals(Id.UNSET_ID))
    {
      return null;
    }
    
    return ProxyToolManagerFactory.getInstance().getState(ptId);
  }
    
  
  /**
   * "v" and "p" give "v-p"; a null part becomes "null".
   */
  public String buildDefaultProxyToolApplicationName(String vendor, String program)
  {
    return vendor + "-" + program;
  }
  
  /**
   * Replays events stored while the tool was unavailable or unreachable. The method is
   * synchronized and also takes the DAO file lock, so the same vendor/program list is never
   * replayed twice at once. It returns true when the client or tool cannot be found, because there
   * is then nothing to send.
   */
  public synchronized boolean sendDeferredEvents(String vendorId, String programId)
  {
    // We have to send the deferred events upon each (non-handshake) communication attempt with the 3P server
    // This will ensure accurate transmission of status messages which are needed to enable higher level features
    // such as messaging. 
    WsClient cl = WebserviceConfiguration.getClientByName(vendorId, programId);
    if (cl != null)
    {      
      ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(cl.getId());
      
      if (pt != null)
      {    
        FileLock fileLock = null;
        try
        {
          fileLock = DeferredEventDAO.getInstance().lockDeferredEvents(vendorId, programId);
          List<DeferredEvent> events = DeferredEventDAO.getInstance().loadDeferredEvents(vendorId, programId);
          if (events != null)
          {
            ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
            for(DeferredEvent de : events)
            {
              //Get the proxy tool et al
              ContentHandler ch = null;
              if (de.contentHandlerHandle != null)
              {
                ch = PlugInManagerFactory.getInstance().getContentHandler(de.contentHandlerHandle);                            
              }
              ProxyLink link = ptManager.loadLinkByType(pt.getId(), de.deferLinkType, ch == null ? null : ch.getId());
              if (link != null)
              {
                //Convert extra data into a useful format 
                //(so ID object in some useful format).
                Id course_id = null;
                Id content_id = null;
                
                if (de.courseId != null)
                {
                  try
                  {
                    course_id = Id.generateId(Course.DATA_TYPE, de.courseId);                  
                  }
                  catch(PersistenceException e)
                  {
                    LOG.logError("Error converting string to course id " + de.courseId, e);
                  }
                }
                if (de.contentId != null)
                {
                  try
                  {
                    content_id = Id.generateId(Content.DATA_TYPE, de.contentId);
                  }
                  catch(PersistenceException e)
                  {
                    LOG.logError("Error converting string to content id " + de.contentId, e);
                  }
                }
                
                // Replayed events pass handlingNormalEvents=false, so sendSimpleRequestImpl does
                // not call back into this method while the lock is held. They also get no tool
                // settings.
                SimpleRequestResult result = sendSimpleRequestEx(pt, link.get_url(), de.deferArgs, course_id, content_id, false, link.get_link_type());
                
                // Stops at the first OTHER_ERROR and returns false before the delete below. The
                // whole stored list is kept, including events already delivered in this pass, so
                // those are sent again next time. A FAILURE reply does not stop the loop, and that
                // event is deleted with the rest.
                if (result == SimpleRequestResult.OTHER_ERROR)
                  return false;
              }
            }
            // Reached only when no event hit OTHER_ERROR. Events whose link type has no link for
            // this tool are deleted without being sent.
            DeferredEventDAO.getInstance().deleteDeferredEvents(vendorId, programId, pt);
          }
        }
        finally
        {
          // Runs even when a send throws, so the lock is always released. fileLock is still null
          // here if lockDeferredEvents itself threw.
          DeferredEventDAO.getInstance().unlockDeferredEvents(fileLock);            
        }
      }
    }
    return true;
  }
  
  /**
   * Returns null on success. "WSFW011" is returned when the client is not available (checked
   * first), and "WSFW014" when the password differs from the shared secret.
   */
  public String loginTool(int wsClientId, String password, SessionVO session)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(wsClientId);
    if (!cl.getAvailableInd())
    {
      return "WSFW011"; //We need to change this type of error code where available status is involved.
    }

    String sharedSecret = cl.getSharedSecret();
    if (!StringUtil.isEqual(sharedSecret, password))
    {
      return "WSFW014";
    }

    session.setLoginType("T");
    session.setClientVendorId(cl.getVendorId());
    session.setClientProgramId(cl.getProgramId());
    session.setLoginTime(System.currentTimeMillis());
    session.extendLifetime(300L);

    // password is required in AJAX communication
    session.setPassword(password);

    return null;
  }

}
