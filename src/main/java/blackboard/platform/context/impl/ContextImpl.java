/*
 * Builds and caches the per-request context: the course, group, content and user ids taken from
 * request parameters, the request URI, headers and the session, plus a string-keyed attribute map.
 * A request-based instance is filled by resolveKeys, which runs the load steps in a fixed order
 * and ends by letting extension context handlers add entries. The other constructors build
 * contexts from a virtual host, a virtual installation or raw ids. Getters lazily load the
 * matching objects through persistence loaders and cache them, while setters and merge clear the
 * caches that depend on a changed id. getEntitlements combines course and group role entitlements,
 * domain admin roles and extension entitlements, then narrows them by each extension's
 * restriction.
 */
package blackboard.platform.context.impl;

import blackboard.base.InitializationException;
import blackboard.data.IBbObject;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.security.SystemRole;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Platform Context carries information that is common to a web request, such as the current
 * course, group, content and user, together with a map of attributes.
 */
public class ContextImpl implements Context
{
  /**
   * Request parameter names; course_id, group_id and content_id are read by loadCourseId,
   * loadGroupId and loadContentId during resolveKeys.
   */
  public static  final String COURSE_PARAM_NAME = "course_id";
  public static  final String GROUP_PARAM_NAME = "group_id";
  public static  final String CONTENT_PARAM_NAME = "content_id";
  public static  final String FORM_OBJ = "form_obj";
  public static  final String FORM_KEY_PARAM_NAME = "form_key";
  public static  final String FORM_ID_PARAM_NAME = "form_id";
  public static  final String FORM_TYPE_PARAM_NAME = "form_type";
  public static  final String FORM_TYPE_LABEL = "form_type_label";
  public static  final String DEPLOYMENT_PARAM_NAME = "deploymentId";
  public static  final String NAV_ITEM = "nav_item";
  public static  final String MODE = "mode";

  /**
   * URL_STRING is written by loadRequestInformation, and its presence in the map is what
   * hasRequestContext tests; BROWSER_LOCALE holds a language_COUNTRY string built from the request
   * locale.
   */
  public static  final String URL_STRING = "request.url.string";
  public static  final String BROWSER_LOCALE = "browser.session.locale";
  
  /**
   * Attribute keys read back as Id by getTabId and getTabTabGroupId; nothing in this class stores
   * values under them, so those getters return null unless other code or merge puts them in the
   * map.
   */
  public static  final String TAB_ID = "tab_id";
  public static  final String TAB_TAB_GROUP_ID = "tab_tab_group_id";
  
  /**
   * Marker searched for by getStringCourseId; the text after it, up to the next slash, is taken as
   * the course's string id.
   */
  private final static String STR_COURSE_REQUEST = "/courses/1/"; 

  /**
   * Attribute key under which getSecurityContexts caches its gathered list, so the handlers are
   * only asked again if the attribute is removed or replaced.
   */
  private final static String SECURITY_CONTEXTS = "securityContexts";

  /**
   * Changed only through incRefCount and decRefCount; this class reads it but never acts on its
   * value.
   */
  private int _refCount;
  /**
   * Set before the lookup in resolveSessionData so the session is fetched at most once, even when
   * no session was found.
   */
  private boolean _sessionAlreadyLoaded = false;
  private boolean _resolvedKeys = false;
  /**
   * The loaded flags tell "not looked up yet" apart from "looked up and got null"; they become
   * true only after a successful load, so a failed lookup is retried on the next call.
   */
  private boolean _courseMembershipLoaded = false;
  private boolean _groupMembershipLoaded = false;
  /**
   * Null means no override; it is set from the context_override parameter or setContextOverride,
   * and getEntitlements checks it for ADMIN_PANEL.
   */
  private OverrideType _contextOverride = null;

  /**
   * Starts as UNSET_ID; getUserId fills it lazily from the cached user or from the session.
   */
  private Id _userId = Id.UNSET_ID;
  private User _user;

  private Id _courseId = Id.UNSET_ID;
  private Course _course;
  private CourseMembership _courseMembership = null;
  private Id _groupId = Id.UNSET_ID;
  private Group _group;
  private GroupMembership _groupMembership = null;
  private String _ipAddress = "";

  private Id _contentId = Id.UNSET_ID;
  private Content _content;

  /**
   * Either given to a constructor or merge, or looked up lazily by host key in getVirtualHost and
   * getVirtualInstallation.
   */
  private VirtualHost _virtualHost;
  private VirtualInstallation _virtualInstallation;

  /**
   * Server name from the request; it stays null for the non-request constructors, and then the
   * host key comes from _virtualHost instead.
   */
  private String _strHostName;

  private BbSession _session;

  /**
   * Final and handed out directly by getAttributes, so callers edit this live map; merge copies
   * another context's entries into it.
   */
  private final Map<String, Object> _hMap;

  private final HttpServletRequest _request;

  /**
   * Cached result of getEntitlements; setUserId, setCourseId, setCourse and setUser reset it to
   * null so the next call rebuilds it.
   */
  private EntitlementList _entitlements;

  /**
   * User named by the user_id request parameter; getEntitlements checks domain roles against it
   * when no course applies or the override is ADMIN_PANEL.
   */
  private IBbObject _contextTarget;
  private String _locale = null;
  /**
   * True once a locale has been read from a user; while no user is found, getLocale keeps
   * retrying.
   */
  private boolean _localeSet = false;

  /**
   * Only the host name is read here; the ids stay UNSET_ID until the package-private resolveKeys
   * runs.
   */
  public ContextImpl(HttpServletRequest req)
  {
    _strHostName = req.getServerName();

    // initialize _hMap via the constructor
    _hMap = new HashMap<String, Object>();

    _request = req;
  }
  
  public HttpServletRequest getRequest()
  {
    return _request;
  }
  
  /**
   * Content, course and group ids need only the request and the persistence manager, so they come
   * first; loadRequestInformation then stores URL_STRING, which switches hasRequestContext on. The
   * context handlers run last, and because they write into the same map they can overwrite any
   * entry set by the earlier steps. Each step catches and logs its own failures, so a bad
   * parameter leaves that id unset without stopping the rest.
   */
  void resolveKeys()
  {
    // resolve the primary context keys first
    loadContentId(_request);
    loadCourseId(_request);
    loadGroupId(_request);

    loadRequestInformation(_request);

    // grab the ip address from the request
    loadIPAddress(_request);

    // get the user this request is intended as a context for
    loadTarget(_request);

    // read the requested context override
    loadContextOverride(_request);
    
    // extensions may want to override or add information to the current context
    loadContextHandlers(_request);
    
    _resolvedKeys = true;
  }
 
  private void loadIPAddress(HttpServletRequest request)
  {
    _ipAddress = request.getHeader("X-Forwarded-For");
    
    if (_ipAddress != null)
    {
      // In case of multiple proxies
      int commaIndex = _ipAddress.indexOf(",");
      if (commaIndex != -1) {
          _ipAddress = _ipAddress.substring(0, commaIndex);
      }
      
      // Cap to only 16 characters
      if (_ipAddress.length() > 16) {
          _ipAddress = _ipAddress.substring(0, 16);
      }
      
      return;
    }
    
    _ipAddress = request.getRemoteAddr();
  }

  /**
   * Lets callers reuse this context instead of resolving again: true only after resolveKeys has
   * finished and req equals the request given at construction.
   */
  public boolean hasResolvedKeysFromRequest(HttpServletRequest req)
  {
    return _resolvedKeys && (req != null) && req.equals(_request);
  }

  /**
   * With no request, request-dependent getters return null and the session stays null.
   */
  private ContextImpl()
  {
    // initialize _hMap via the constructor
    _hMap = new HashMap<String, Object>();
    _request = null;
  }
  
  /**
   * Given only a host, the installation is looked up lazily from the host name.
   */
  public ContextImpl(VirtualHost virtualHost)
  {
	this();
	_virtualHost = virtualHost;
  }
  
  /**
   * Given only an installation, hasSystemContext is false, so getVirtualHost returns null and no
   * host key is available.
   */
  public ContextImpl(VirtualInstallation virtualInstallation)
  {
	this();
    _virtualInstallation = virtualInstallation;
  }
  
  public ContextImpl(VirtualHost virtualHost, VirtualInstallation virtualInstallation)
  {
	this();
    _virtualHost = virtualHost;
    _virtualInstallation = virtualInstallation;
  }
  
  
  /**
   * Overloads rather than overrides Object.equals, so it is only used when the argument's static
   * type is ContextImpl. Ids are compared through checkIdEquality, and the host key, installation
   * BbUid and whole attribute maps must also match; getUserId may pull the user id from the
   * session while comparing.
   */
  public boolean equals(ContextImpl cmp)
  {
    // NOTE: does not compare courses or users directly
    if(checkIdEquality(this.getGroupId(), cmp.getGroupId())
      && checkIdEquality(this.getUserId(), cmp.getUserId())
      && checkIdEquality(this.getCourseId(), cmp.getCourseId())
      && checkIdEquality(this.getContentId(), cmp.getContentId())
      && this.getVirtualHostKey().equals(cmp.getVirtualHostKey())
      && this.getVirtualInstallationBbUid().equals(cmp.getVirtualInstallationBbUid())
      && this.getAttributes().equals(cmp.getAttributes())
     )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Each id is taken from target only when isChangedId says it is set and differs, so an unset id
   * in target never clears one here. A new user or course drops both memberships, since they
   * depend on that pair, while a new group drops only the group membership. Non-null, differing
   * host and installation replace the current ones, lookup failures are logged, and target's
   * attributes then overwrite entries with the same keys.
   */
  void merge(Context target)
  {
    Id userId = target.getUserId();
    if (isChangedId(userId, _userId))
    {
      _userId = userId;
      _user = null;
      _courseMembership = null;
      _courseMembershipLoaded = false;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }
    
    Id courseId = target.getCourseId();
    if (isChangedId(courseId, _courseId))
    {
      _courseId = courseId;
      _course = null;
      _courseMembership = null;
      _courseMembershipLoaded = false;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }
    
    Id groupId = target.getGroupId();
    if (isChangedId(groupId, _groupId))
    {
      _groupId = groupId;
      _group = null;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }
    
    Id contentId = target.getContentId();
    if (isChangedId(contentId, _contentId))
    {
      _contentId = contentId;
      _content = null;
    }
    
    try
    {
      VirtualHost vHost = target.getVirtualHost();
      if ( (null != vHost) && !vHost.equals(_virtualHost))
      {
        _virtualHost = vHost;
      }
      
      VirtualInstallation vi = target.getVirtualInstallation();
      if ( (null != vi) && !vi.equals(_virtualInstallation))
      {
        _virtualInstallation = vi;
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("", e);
    }
    
    _hMap.putAll(target.getAttributes());
  }
  
  @Override
  public List<SecurityContext> getSecurityContexts()
  {
    // The first call asks every context handler and skips null answers; the result, even when
    // empty, is stored as an attribute so later calls return the same list without asking again.
    @SuppressWarnings("unchecked")
    List<SecurityContext> contexts = (List<SecurityContext>)getAttribute(SECURITY_CONTEXTS);
    if(null == contexts)
    {
      contexts = new ArrayList<SecurityContext>();
      for(ContextHandler handler : getSafeExtensionList())
      {
        List<SecurityContext> handlerContexts = handler.getSecurityContexts(this);
        if(null != handlerContexts)
        {
          contexts.addAll(handlerContexts);
        }
      }
      setAttribute(SECURITY_CONTEXTS, contexts);      
    }
    
    return contexts;
     
  }
  
  @Override
  public String toString()
  {
    // Puts the ids and virtual host fields on one line, separated by single spaces.
    StringBuilder sb = new StringBuilder();
    String strLineSep = (" ");
    
    sb.append("Group Id : " + this.getGroupId());
    sb.append(strLineSep);
    sb.append("User Id : " + this.getUserId());
    sb.append(strLineSep);
    sb.append("Course Id : " + this.getCourseId());
    sb.append(strLineSep);
    sb.append("Content Id : " + this.getContentId());
    sb.append(strLineSep);
    sb.append("Virtual Host Key : " + this.getVirtualHostKey());
    sb.append(strLineSep);
    sb.append("Virtual Host Installation BbUid : " + this.getVirtualInstallationBbUid());
 
    return sb.toString();
  }

  /**
   * Null equals only null, and UNSET_ID is compared by reference before falling back to Id.equals;
   * for example (null, UNSET_ID) gives false and (UNSET_ID, UNSET_ID) gives true.
   */
  private boolean checkIdEquality(Id orig, Id current)
  {
    if((orig == null || current == null))
    {
      if(orig == null && current == null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      if(orig == Id.UNSET_ID && current == Id.UNSET_ID)
      {
        return true;
      }
      else if(orig == Id.UNSET_ID || current == Id.UNSET_ID)
      {
        return false;
      }
      else
      {
        return orig.equals(current);
      }
    }
  }

  /**
   * The ids are stored without loading any objects; the host is found by its id and the
   * installation through the host's installation id.
   */
  ContextImpl(Id virtualHostId, Id courseId, Id userId, Id groupId, Id contentId) 
  {
    this();
    _userId = userId;
    _groupId = groupId;
    _courseId = courseId;
    _contentId = contentId;

    VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
    _virtualHost = vm.getVirtualHostById(virtualHostId);
    _virtualInstallation = vm.getVirtualInstallationById(_virtualHost.getVirtualInstallationId());
  }

  /**
   * Without a request there is nothing to look up, so the session stays null; the flag is set
   * first so even a missing session is not searched for again.
   */
  private void resolveSessionData()
  {
    if(_sessionAlreadyLoaded)
    {
      return;
    }
    _sessionAlreadyLoaded = true;

    _session = null;
    if (_request != null)
    {
      BbSessionManagerService bMgr = BbSessionManagerServiceFactory.getInstance();
      _session = bMgr.getSession(_request);
    }    
  }

  /**
   * Sets the course id and resets the cached course, membership state and entitlements.
   *  
   * @param courseId
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
    _courseMembershipLoaded = false;
    _entitlements = null;
    _course = null;
  }

  /**
   * Clears the user object, both memberships and entitlements; if the id given is not valid,
   * getUserId falls back to the session's user.
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
    _entitlements = null;
    _user = null;
    _courseMembership = null;
    _courseMembershipLoaded = false;
    _groupMembership = null;
    _groupMembershipLoaded = false;
  }

  /**
   * Returns the persistence manager for this context's virtual installation.
   * 
   * @throws InitializationException
   *           if the backing persistence manager fails to initialize
   * @return An instance of the BbPersistenceManager
   */
  private BbPersistenceManager getDbPersistenceManager() throws InitializationException
  {
    // Goes through getVirtualInstallation, so on first use in a request context this resolves the
    // installation from the host name.
    return BbPersistenceManager.getInstance(getVirtualInstallation());
  }
  
  /**
   * Example: "/a/courses/1/ABC101/page" and "/courses/1/ABC101" both give "ABC101"; "/courses/1/"
   * gives an empty string, which the caller rejects as empty; a URI without the marker gives null.
   */
  static String getStringCourseId(String requestUri)
  {
    int nIndex = requestUri.indexOf(STR_COURSE_REQUEST);
    if(-1 != nIndex)
    {
      int nStartIdx = nIndex + STR_COURSE_REQUEST.length();
      int nEndIdx = requestUri.indexOf("/", nStartIdx);
      
      // no trailing slash: the course id runs to the end of the uri
      if (-1 == nEndIdx)
      {
        return requestUri.substring(nStartIdx);
      }

      return requestUri.substring(nStartIdx, nEndIdx);

    }
    
    return null;
    
  }

  /**
   * The id is reset first so a value from an earlier resolve cannot survive. A course_id parameter
   * is only turned into an Id with no database read, while the URI fallback loads the course by
   * its string id and keeps the object, so getCourse need not query again. Any failure leaves
   * UNSET_ID and is logged.
   */
  private void loadCourseId(HttpServletRequest req)
  {
    String coursePkStr = null;
    
    _courseId = Id.UNSET_ID; // reset
    coursePkStr = UrlUtil.getRequestParameter(req, COURSE_PARAM_NAME);
       
    if (StringUtil.notEmpty(coursePkStr))
    {
      try
      {
        // generate a course ID from the string passed in.
        _courseId = getDbPersistenceManager().generateId(Course.DATA_TYPE, coursePkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error generating id from course context string: " + coursePkStr, e);
      }
    }
    else
    {
      //attempt to get course id from requestURI
      String courseIdStr = getStringCourseId(req.getRequestURI());
      
      if (StringUtil.notEmpty(courseIdStr))
      {
        try
        {
          _course = CourseDbLoader.Default.getInstance().loadByCourseId(courseIdStr);
          _courseId = _course.getId();
        }
        catch (KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logInfo("Course not found in DB.  courseID: " + courseIdStr, e);
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance().logInfo("Error loading course from db.  courseID: " + courseIdStr, e);
        }
      }
    }
  }
  
  /**
   * Unlike the course id, the group id comes only from its parameter; there is no URI fallback.
   */
  private void loadGroupId(HttpServletRequest req)
  {
    String groupPkStr = null;
    
    _groupId = Id.UNSET_ID; // reset
    groupPkStr = UrlUtil.getRequestParameter(req, GROUP_PARAM_NAME);
       
    if (StringUtil.notEmpty(groupPkStr))
    {
      // generate a group id from the string passed in.
      try
      {
        _groupId = getDbPersistenceManager().generateId(Group.DATA_TYPE, groupPkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error generating id from group context string: " + groupPkStr, e);
      }
    }
  }

  /**
   * Content id is taken only from the content_id parameter; a string the persistence manager
   * rejects is logged and leaves UNSET_ID.
   */
  private void loadContentId(HttpServletRequest req)
  {
    String contentPkStr = null;
    
    _contentId = Id.UNSET_ID; // reset
    contentPkStr = UrlUtil.getRequestParameter(req, CONTENT_PARAM_NAME);
     

    if (StringUtil.notEmpty(contentPkStr))
    {
      // generate a content id from the string passed in.
      try
      {
        _contentId = getDbPersistenceManager().generateId(Content.DATA_TYPE, contentPkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error generating id from content context string: " + contentPkStr, e);
      }
    }
  }

  /**
   * The guest locale cookie is copied only when non-empty. The browser locale becomes
   * language_COUNTRY; with no country the language is repeated in upper case, so "fr" gives
   * "fr_FR". HttpServletRequest.getSession() creates an HTTP session if none exists yet.
   */
  private void loadRequestInformation(HttpServletRequest req)
  {
    setAttribute(URL_STRING, req.getRequestURL().toString());
    
    String locale = RequestUtil.getCookie(req, "guest.session.locale");
    
    if(StringUtil.notEmpty(locale))
    {
      setAttribute("guest.session.locale", locale);
    }

    Locale lObj = req.getLocale();
    if (lObj != null)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(lObj.getLanguage());
      sb.append("_");
      if (lObj.getCountry().length() > 0)
      {
        sb.append(lObj.getCountry());
      }
      else
      {
        sb.append(lObj.getLanguage().toUpperCase());
      }
      
      setAttribute(BROWSER_LOCALE  , sb.toString());
    }
    
    setAttribute("request.http_session", req.getSession());
  }
  
  /**
   * Uses the persistence service's manager rather than getDbPersistenceManager; any failure,
   * including an unknown user, leaves _contextTarget null without logging.
   */
  private void loadTarget(HttpServletRequest req)
  {
    // id of the target user
    String targetId = req.getParameter("user_id");
    if (StringUtil.notEmpty(targetId))
    {
      try
      {
        Id id = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(User.DATA_TYPE, targetId);
        _contextTarget = UserDbLoader.Default.getInstance().loadById(id);
      }
      catch (Exception e){}
    }
  }
  
  /**
   * Enum valueOf needs the exact constant name; anything else is logged and leaves the override as
   * it was.
   */
  private void loadContextOverride(HttpServletRequest req)
  {
    String override = req.getParameter("context_override");
    if (StringUtil.notEmpty(override))
    {
      try
      {
        _contextOverride = OverrideType.valueOf(override);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Context Override request parameter is not valid");
      }
    }
  }

  /**
   * A registry failure gives an empty list, so callers can loop over handlers without their own
   * checks.
   */
  private Collection<ContextHandler> getSafeExtensionList()
  {
    try
    {
      return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.contextHandler");
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Context handler extensions not found", exc);
    }
    
    return Collections.emptyList();
  }

  /**
   * Each handler's entries go into the attribute map, later handlers overwriting earlier keys; one
   * handler's failure is logged and the rest still run, but if the persistence manager cannot
   * initialize no handler runs at all.
   */
  private void loadContextHandlers(HttpServletRequest req)
  {
    try
    {
      BbPersistenceManager bpm = getDbPersistenceManager();
      for (ContextHandler c : getSafeExtensionList())
      {
        try
        {
          List<ContextEntry> contextEntries = (c.resolveKeys(req, bpm));

          for (ContextEntry contextEntry : contextEntries)
          {
            _hMap.put(contextEntry.getString(), contextEntry.getObject());
          }
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError("Failure while resolving keys", e);
        }
      }
    }
    catch (InitializationException e)
    {
      LogServiceFactory.getInstance().logInfo("Error loading database persistence manager.", e);
    }
  }

  protected int incRefCount()
  {
    return ++_refCount;
  }

  protected int decRefCount()
  {
    return --_refCount;
  }

  protected int getRefCount()
  {
    return _refCount;
  }

  /**
   * API Methods
   * 
   */
  @Override
  public boolean hasContentContext()
  {
    return ((_contentId != null) && (_contentId.isSet()));
  }

  @Override
  public boolean hasSystemContext()
  {
    // True when a request host name is known or a virtual host was given, which is what lets the
    // virtual host and installation be looked up.
    return !(_strHostName == null) || (null != _virtualHost);
  }

  @Override
  public boolean hasRequestContext()
  {
    // Relies on URL_STRING being present, so a request context reports false until resolveKeys has
    // run and the request getters return null until then.
    return _hMap.containsKey(URL_STRING);
  }

  @Override
  public boolean hasUserContext()
  {
    // Goes through getUserId, so asking this may read the session and fill _userId.
    Id userId = getUserId();
    return Id.isValid(userId);
  }
  
  @Override
  public boolean hasCourseContext()
  {
    return Id.isValid(_courseId);
  }

  @Override
  public boolean hasGroupContext()
  {
    return Id.isValid(_groupId);
  }

  @Override
  public Id getCourseId()
  {
    return _courseId;
  }
  
  /**
   * A failed load leaves _course null and is retried on the next call.
   */
  @Override
  public Course getCourse()
  {
    // lazyload the course object
    if (_course == null && hasCourseContext())
    {
      try
      {
        CourseDbLoader loader = (CourseDbLoader)getDbPersistenceManager().getLoader("CourseDbLoader");
        _course = loader.loadById(getCourseId());
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course", e);
      }
    }
    return _course;
  }
  
  /**
   * The course must be non-null because its id is read; both membership caches are not cleared
   * together here, only the course membership and entitlements.
   */
  public void setCourse(Course course)
  {
    _course = course;
    _courseId = course.getId();
    _entitlements = null;
    _courseMembership = null;
    _courseMembershipLoaded = false;
  }

  /**
   * The flag is set only after a successful lookup, so a user with no membership in the course
   * makes every call query and log again.
   */
  @Override
  public CourseMembership getCourseMembership()
  {
    // lazyload the course membership
    if (!_courseMembershipLoaded && hasCourseContext() && hasUserContext())
    {
      try
      {
        CourseMembershipDbLoader loader = (CourseMembershipDbLoader)getDbPersistenceManager().getLoader("CourseMembershipDbLoader");
        _courseMembership = loader.loadByCourseAndUserId(getCourseId(), getUserId());
        _courseMembershipLoaded = true;
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course membership", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course membership", e);
      }
    }
    return _courseMembership;
  }

  @Override
  public String getRequestUrl()
  {
    return (String) getAttribute(URL_STRING);
  }

  /**
   * Both request getters return null until resolveKeys has stored the request URL.
   */
  @Override
  public String getRequestParameter(String key)
  {
    if (!hasRequestContext())
    {
      return null;
    }

    return _request.getParameter(key);
  }

  @Override
  public Object getRequestAttribute(String key)
  {
    if (!hasRequestContext())
    {
      return null;
    }
    
    return _request.getAttribute(key);
  }

  @Override
  public String getHostName()
  {
    return _strHostName;
  }
  
  @Override
  public String getGuestSessionLocale()
  {
    return (String)getAttribute("guest.session.locale");
  }
  
  @Override
  public String getBrowserLocale()
  {
    return (String)getAttribute(BROWSER_LOCALE);
  }
  
  @Override
  public String getIPAddress()
  {
    return _ipAddress;
  }

  @Override
  public Id getGroupId()
  {
    return _groupId;
  }
  
  /**
   * Clears the cached group and group membership so both reload for the new id.
   */
  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
    _group = null;
    _groupMembership = null;
    _groupMembershipLoaded = false;
  }

  public void setGroup(Group group)
  {
    _group = group;
    _groupId = group.getId();
    _groupMembership = null;
    _groupMembershipLoaded = false;

  }

  /**
   * Loads through GroupDAO directly rather than the installation's persistence manager used for
   * course and content.
   */
  @Override
  public Group getGroup()
  {
    // lazyload the group object
    if (_group == null && hasGroupContext())
    {
      try
      {
        _group = GroupDAO.get().loadById(_groupId);
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group", e);
      }
    }
    return _group;
  }

  /**
   * Uses the default group membership loader; as with the course membership, a failed lookup is
   * retried on each call.
   */
  @Override
  public GroupMembership getGroupMembership()
  {
    // lazyload the group membership
    if (!_groupMembershipLoaded && hasGroupContext() && hasUserContext())
    {
      try
      {
        GroupMembershipDbLoader loader = GroupMembershipDbLoader.Default.getInstance();
        _groupMembership = loader.loadByGroupAndUserId(getGroupId(), getUserId());
        _groupMembershipLoaded = true;
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group membership", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group membership", e);
      }
    }
    return _groupMembership;
  }

  /**
   * Looks in three places in order: the stored id, the cached user's id, then the session's user
   * id. The result is kept in _userId, so a later change in the session is not seen; while no
   * valid id is found, the session is asked again on each call, which is cheap because the session
   * itself is resolved only once.
   */
  @Override
  public Id getUserId()
  {
    if(!Id.isValid(_userId))
    {
      if(null != _user)
      {
        _userId = _user.getId();
      }
      
      if(!Id.isValid(_userId))
      {
        _userId = getUserIdFromSession();
      }
    }
    
    return _userId;
    
  }
  
  /**
   * Collapses a null or invalid session id to UNSET_ID so callers only need Id.isValid.
   */
  private Id getUserIdFromSession()
  {
    Id userId = null;
    
    BbSession session = getSession();
    if(null != session)
    {
      userId = session.getUserId();
    }
  
    if (Id.isValid(userId))
    {
      return userId;
    }
    else
    {
      return Id.UNSET_ID;
    }
  }

  /**
   * Passing null clears the user object but keeps the current id, so getUser will reload by that
   * id.
   */
  public void setUser(User user)
  {
    _user = user;
    _entitlements = null;
    _courseMembership = null;
    _courseMembershipLoaded = false;
    _groupMembership = null;
    _groupMembershipLoaded = false;
    
    if(null != _user)
    {
      _userId = user.getId();
    }
  }

  /**
   * The session's cached User is used only when its id matches _userId, which hasUserContext has
   * already filled; otherwise, or if the session is not a BbSessionImpl, the user is loaded from
   * the database by id.
   */
  @Override
  public User getUser()
  {
    if (_user == null && hasUserContext())
    {
      User user = null;
      try
      {
        BbSessionImpl session = (BbSessionImpl) getSession();
        if (null != session)
        {
          user = (User) session.getBbAttributes().getBbObject("User");
        }
      }
      catch (Exception exc)
      {
        LogServiceFactory.getInstance().logDebug("session invalid", exc);
      }

      if (user != null && user.getId().equals(_userId))
      {
        _user = user;
      }
      else
      {
        try
        {
          UserDbLoader loader = (UserDbLoader)getDbPersistenceManager().getLoader("UserDbLoader");
          _user = loader.loadById(getUserId());
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logInfo("Error loading user", e);
        }
      }
    }
    return _user;
  }

  @Override
  public Id getContentId()
  {
    return _contentId;
  }

  @Override
  public Content getContent()
  {
    // lazyload the content object
    if (_content == null && hasContentContext())
    {
      try
      {
        ContentDbLoader loader = (ContentDbLoader)getDbPersistenceManager().getLoader("ContentDbLoader");
        _content = loader.loadById(getContentId());
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading content", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading content", e);
      }
    }
    return _content;
  }


  /**
   * A null content also resets the id to UNSET_ID, so hasContentContext turns false.
   */
  public void setContent(Content content)
  {
    _content = content;
    if (null != content)
    {
      _contentId = content.getId();
    }
    else
    {
      _contentId = Id.UNSET_ID;
    }
  }

  /**
   * Falls back to an empty string when the installation lookup throws VirtualSystemException.
   */
  private String getVirtualInstallationBbUid()
  {
    String bbuid = "";
    try 
    {
      VirtualInstallation vInst = getVirtualInstallation();
      bbuid = vInst.getBbUid();
    }
    catch (VirtualSystemException vse)
    {
      // bbuid will  be a blank string
    }
    return bbuid;
  }
  
  /**
   * The request host name wins over the virtual host's host name; an empty key means no system
   * context.
   */
  private String getVirtualHostKey()
  {
    if (hasSystemContext() == false)
    {
      return "";
    }
    else if (_strHostName != null)
    {
      return _strHostName;
    }
    else if (_virtualHost != null)
    {
      return _virtualHost.getHostname();
    }
    
    return "";
  }
  
  /**
   * Stays null without a system context; a lookup that returns null is tried again on the next
   * call.
   */
  @Override
  public VirtualInstallation getVirtualInstallation() throws VirtualSystemException
  {
    // lazyload the virtual installation object
    if (_virtualInstallation == null)
    {
      if (hasSystemContext())
      {
        VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
        _virtualInstallation = vm.getVirtualInstallation(getVirtualHostKey());
      }
    }
    return _virtualInstallation;
  }
  
  @Override
  public VirtualHost getVirtualHost() throws VirtualSystemException
  {
    // lazyload the virtualHost object
    if (_virtualHost == null)
    {
      if (hasSystemContext())
      {
        VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
        _virtualHost = vm.getVirtualHost(getVirtualHostKey());
      }
    }
    return _virtualHost;
  }

  @Override
  public BbSession getSession()
  {
    resolveSessionData();
    return _session;
  }

  /**
   * Because getSession() creates an HTTP session when none exists, calling this on a request
   * context can start one.
   */
  @Override
  public HttpSession getHttpSession()
  {
    HttpSession result = null;

    if (_request != null)
    {
      result = _request.getSession();
    }

    return result;
  }

  /**
   * Built once and cached. Course role entitlements are added only when a course membership
   * exists, and group role entitlements only inside that case. Domain roles are then evaluated
   * against the course (unless the override is ADMIN_PANEL), else against the target user, else
   * against the current user plus every domain admin's system role. Extension entitlements are
   * added next, and each non-null restriction then intersects the set in turn: {A,B,C} restricted
   * to {A,C,D} gives {A,C}, and a second restriction {C} leaves {C}.
   */
  @Override
  public Entitlements getEntitlements()
  {
    if (null == _entitlements)
    {
      _entitlements = new EntitlementList();
      CourseMembership membership = getCourseMembership();
      if (null != membership)
      {
        for (Entitlement entitlement : membership.getRole().getEntitlements())
        {
          ((EntitlementList) _entitlements).add(entitlement);
        }

        GroupMembership groupMembership = getGroupMembership();
        if (groupMembership != null)
        {
          try
          {
            for (Entitlement gEntitlement : groupMembership.getRole().getEntitlements())
            {
              ((EntitlementList) _entitlements).add(gEntitlement);
            }
          }
          catch (KeyNotFoundException e)
          {
            LogServiceFactory.getInstance().logError("Error loading group membership role", e);
          }
        }
      }

      // add Domain Roles
      try
      {
        DomainManager dm = DomainManagerFactory.getInstance();
        List<DomainAdmin> admins = dm.getUserDomainAdmins(getUserId());

        if (null != getCourse() && (OverrideType.ADMIN_PANEL != getContextOverride()))
        {
          List<SystemRole> roles = dm.getEffectiveRoles(admins, getCourse());
          
          for (SystemRole role : roles)
          {
            _entitlements.addAll(role.getEntitlements());
          }
        }
        else if (null != _contextTarget)
        {
          List<SystemRole> roles = dm.getEffectiveRoles(admins, _contextTarget);
          
          for (SystemRole role : roles)
          {
            _entitlements.addAll(role.getEntitlements());
          }          
        }
        else
        {
          if (getUser() != null)
          {
            List<SystemRole> roles = dm.getEffectiveRoles(admins, getUser());
            
            for (SystemRole role : roles)
            {
              _entitlements.addAll(role.getEntitlements());
            }          
          }
          
          for (DomainAdmin da : admins)
          {
            _entitlements.addAll(da.getSystemRole().getEntitlements());
          }
        }
      }
      catch(PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Could not load entitlements.", e);
      }

      Collection<ContextHandler> contextHandlers = getSafeExtensionList();

      // pull entitlements from extension points
      for (ContextHandler c : contextHandlers)
      {
        ((EntitlementList) _entitlements).addAll(c.getEffectiveEntitlements(this));
      }

      // keep only the entitlements allowed by each extension's restriction, if it has one
      for (ContextHandler c : contextHandlers)
      {
        Entitlements restrict = c.getRestrictedEntitlements(this);
        if (restrict != null)
        {
          EntitlementList intersection = new EntitlementList();
          for (Entitlement ent : _entitlements)
          {
            if (restrict.has(ent))
            {
              intersection.add(ent);
            }
          }
          _entitlements = intersection;
        }
      }
    }
    return _entitlements;
  }

  @Override
  public void setAttribute(String name, Object value)
  {
    _hMap.put(name, value);
  }

  @Override
  public Object getAttribute(String name)
  {
    return _hMap.get(name);
  }

  @Override
  public Map<String, Object> getAttributes()
  {
    // Returns the live map, so changes made by callers are visible to every getter that reads
    // attributes.
    return _hMap;
  }

  @Override
  public Object removeAttribute(String name)
  {
    return _hMap.remove(name);
  }

  /**
   * this method will return true when newId is set and is not
   * equal to oldId
   * 
   * @param newId
   * @param oldId
   * 
   * @return boolean
   */
  public static boolean isChangedId(Id newId, Id oldId)
  {
    // Null is treated as UNSET_ID; for example (UNSET_ID, x) and (null, x) give false, (x, null)
    // gives true and (x, x) gives false.
    Id comp1 = newId;
    Id comp2 = oldId;
    
    if (comp1 == null)
      comp1 = Id.UNSET_ID;

    if (comp2 == null)
      comp2 = Id.UNSET_ID;

    if (!comp1.isSet())
    {
      return false;
    }

    return !comp1.equals(comp2);
  }

  @Override
  public void setContextOverride(OverrideType override)
  {
    // getEntitlements reads the override only while building its cache, so setting it afterwards
    // does not change already cached entitlements.
    _contextOverride = override;
  }

  @Override
  public OverrideType getContextOverride()
  {
    return _contextOverride;
  }

  /*
   * Returns the list of NavigationItems stored under the "nav_bridge_list" attribute.
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<NavigationItem> getNavigationBridgeList()
  {
    return (List<NavigationItem>) getAttribute("nav_bridge_list");
  }

  @Override
  public WorkContextInfo getWorkContext()
  {
    // Returns null when no work context attribute has been stored.
    return (WorkContextInfo) getAttribute("work_context");
  }
  
  @Override
  public Id getTabId()
  {
    return (Id) getAttribute(TAB_ID);
  }
  
  @Override
  public Id getTabTabGroupId()
  {
    return (Id) getAttribute(TAB_TAB_GROUP_ID);
  }

  /**
   * Once a user is found the user's locale is cached, even if it is null, until flushCachedLocale;
   * without a user nothing is cached and later calls retry.
   */
  @Override
  public String getLocale()
  {
    if(!_localeSet)
    {
      User user = getUser();
      if(null != user)
      {
        _locale = user.getLocale();
        _localeSet = true;
      }
    }


    return _locale;
  }
  
  /**
   * Forces the next getLocale call to read the locale from the user again.
   */
  public void flushCachedLocale()
  {
    _locale = null;
    _localeSet = false;
  }
}
