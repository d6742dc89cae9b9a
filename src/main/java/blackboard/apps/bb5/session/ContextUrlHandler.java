/*
 * Rewrites a URL by replacing each ${object.attribute} handle with a value taken from the current
 * session, request, user, course or course membership. encodeUrl parses the handles with
 * ContextEntity and sends each one to queryObjectAttribute, which picks a handler by object name.
 * The load methods fill cached fields from session contexts or database loaders, and the extract
 * methods read values from the URL or the referrer. The loaded course, user, membership and course
 * id are cached on the handler, so later encodeUrl calls on the same instance reuse them. Any
 * handle that gets no value stays in the URL unchanged.
 */
package blackboard.apps.bb5.session;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.UserContext;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * This is our application-centric URL handler; it will convert application-embedded handles
 * into actual content values.
 * <p>
 * example: ${request.id} would correspond to a request id.
 */
@Deprecated
public class ContextUrlHandler
{
  /**
   * The Servlet API treats header names as case-insensitive, so this finds the standard Referer
   * header.
   */
  private static final String REFERRER   = "REFERER";
  /**
   * Session global keys under which one request id per session and its creation time are stored.
   */
  private static final String REQUEST_TAG = "REQUEST.ID";
  private static final String REQUEST_TIMESTAMP_TAG = "REQUEST.ID.TIMESTAMP";

  /**
   * Loaded lazily by the load methods and then kept for the handler's lifetime; a null result
   * means the next lookup tries again.
   */
  private Course               _course;
  private User                 _user;
  private CourseMembership     _member;
  private final BbSession      _session;
  
  private final HttpServletRequest _request;
  /**
   * Set by each encodeUrl call to the Referer header or, if that header is absent, to the URL
   * itself; this is the text searched for a course path.
   */
  private String               _referrer;
  private String               _url;
  /**
   * Parsed from the referrer on first success and then reused, even if a later encodeUrl call has
   * a different referrer.
   */
  private Id                   _courseId;

  /**
   * Filled lazily from the session or through the setter; both are read only when _user or _course
   * is not yet loaded.
   */
  private UserContext _uCtx;
  
  private CourseContext _cCtx;
    
  /**
   * Constructor for the ContextUrlHandler object
   *
   * @param session Session context for current login.
   * @param request The servlet request
   */
  public ContextUrlHandler( BbSession session, HttpServletRequest request )
  {
    this._request = request;
    this._session = session;
  }

  
  /**
   * Returns the UserContext associated with this request.  If none is set, will
   * call BbSession.lookupUserContext.
   */
  public UserContext getUserContext()
  { 
    // If the session lookup returns null, the next call looks it up again.
    if(this._uCtx == null)
    {
      this._uCtx = this._session.lookupUserContext(this._request);
    }
    
    return this._uCtx; 
  }

  
  /**
   * This only takes effect if set before a user handle is resolved, because the loaded user is
   * cached.
   */
  public void setUserContext(UserContext ctx)
  {
    this._uCtx = ctx;
  }

  
  /**
   * Returns the CourseContext associated with this request.  If none is set, will
   * call BbSession.lookupCourseContext.
   */
  public CourseContext getCourseContext()
  {
    if(this._cCtx == null)
    {
      this._cCtx = this._session.lookupCourseContext(this._request);
    }
    
    return this._cCtx; 
    
  }
  

  /**
   * As with the user context, setting this after a course handle has been resolved does not change
   * the cached course.
   */
  public void setCourseContext(CourseContext ctx)
  {
    this._cCtx = ctx;
  }
  
  
  /**
   * Takes a raw URL and replaces each ${object.attribute} handle in it with the matching value.
   * Handles with no value are left as they are.
   */
  public String encodeUrl(String url)
    throws PersistenceException
  {
    // Null or empty input is returned as given, with no lookups and no change to _url or
    // _referrer.
    if (url == null || url.length() == 0)
      return url;
    String val = url;
    _url = url;
    _referrer = _request.getHeader(REFERRER);
    if (_referrer == null)
      _referrer = url;

    // Handles are resolved in the order they appear; a handle that occurs twice is resolved twice,
    // but the cached objects make the second lookup cheap.
    ArrayList<ContextEntity> entityList = ContextEntity.parseContextEntity(url);
    Iterator<ContextEntity> it = entityList.iterator();
    while (it.hasNext())
    {
      ContextEntity ce = it.next();
      if (!ce.isValid())
        continue;
      queryObjectAttribute(ce);
      // Unresolved handles are skipped, so they remain in the returned string.
      if (ce.getValue() == null)
        continue;
      // The search text is the backslash-escaped form from ContextEntity.toString, with the object
      // and attribute in the case used in the URL.
      val = TextFormat.replace(val, ce.toString(), ce.getValue());
    }
    return val;
  }

  /**
   * Object names are compared without regard to case; any other object name leaves the value null,
   * so that handle stays in the URL.
   */
  private void queryObjectAttribute(ContextEntity entity)
    throws PersistenceException
  {
    String obj = entity.getObject();
    if (obj.equalsIgnoreCase(ContextEntity.OBJECT_COURSE))
    {
      loadCourseData();
      unmarshallCourseAttributes(entity);
    }
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_REQUEST))
    {
      unmarshallRequestAttributes(entity);
    }
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_SESSION))
    {
      unmarshallSessionAttributes(entity);
    }
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_USER))
    {
      loadUserData();
      unmarshallUserAttributes(entity);
    }
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_MEMBERSHIP))
    {
      loadMembershipData();
      unmarshallMembershipAttributes(entity);
    }
  }

  private void unmarshallMembershipAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    // Returns without a value when no membership was found, for example when the referrer has no
    // course path.
    if (_member == null)
      return;
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
      entity.setValue(_member.getRole().getIdentifier());
  }

  private void unmarshallUserAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (_user == null)
      return;
    // BATCH_UID gives the batch uid, ID the user name, and ROLE the single character that Bb5Util
    // maps the system role to.
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
      entity.setValue(_user.getBatchUid());
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
      entity.setValue(_user.getUserName());
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
      entity.setValue(String.valueOf(Bb5Util.systemRoleToChar(_user.getSystemRole())));
  }

  private void unmarshallCourseAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    // Only BATCH_UID is supported for a course; other attributes leave the handle in place.
    if (_course == null)
      return;
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
      entity.setValue(_course.getBatchUid());
  }

  private void unmarshallRequestAttributes(ContextEntity entity)
    throws PersistenceException
  {
    String att = entity.getAttribute();
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      entity.setValue(extractRequestId());
    }
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_RETURN_URL))
    {
      // The return URL is taken from the URL being encoded first, and from the referrer only if
      // the URL has no return parameter.
      att = extractReturnUrl(_url);
      if (att == null)
        att = extractReturnUrl(_referrer);
      entity.setValue(att);
    }
  }

  private void unmarshallSessionAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    // Only ID is supported and maps to the session's MD5 id.
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
      entity.setValue(_session.getBbSessionIdMd5());
  }

  private void loadCourseData()
    throws PersistenceException
  {
    if (_course != null)
      return;
    
    
    
    CourseContext ctx = null;
    ctx = this.getCourseContext();
    // A course context from the session is preferred; the referrer path is used only when no
    // context exists.
    if (ctx != null)
      _course = ctx.getCourse();
    else
    {
      CourseDbLoader cLoader = CourseDbLoader.Default.getInstance();
      // extractCourseId returns null when the referrer has no course path; the handle then stays.
      Id courseId = extractCourseId();
      if (courseId != null)
        _course = cLoader.loadById(courseId);
    }
  }

  private void loadUserData()
    throws PersistenceException
  {
    if (_user != null)
      return;
    
    
    
    UserContext ctx = null;
    ctx = this.getUserContext();
    if (ctx != null)
      _user = ctx.getUser();
    else
    {
      UserDbLoader uLoader = UserDbLoader.Default.getInstance();
      // Without a user context, the user is loaded by the session's user id.
      _user = uLoader.loadById(_session.getUserId());
    }
  }

  private void loadMembershipData()
    throws PersistenceException
  {
    if (_member != null)
      return;
    CourseMembershipDbLoader mLoader = CourseMembershipDbLoader.Default.getInstance();
    // The membership course id always comes from the referrer, never from the course context, so
    // it can be null even when a course context exists.
    Id courseId = extractCourseId();
    if (courseId != null)
      _member = mLoader.loadByCourseAndUserId(courseId, _session.getUserId());
  }

  private String extractReturnUrl(String url)
  {
    String val = null;
    try
    {
      // The greedy \S* lets group 2 start after the last "return=", and the first "&" then ends
      // it: "/a.jsp?x=1&return=/home&y=2" gives "/home".
      Matcher m = Pattern.compile("\\?(\\S*)return=(\\S+)&?").matcher(url);
      if (!m.find())
        return null;
      val = m.group(2);
      int idx = val.indexOf("&");
      if (idx >= 0)
        val = val.substring(0, idx);
    }
    catch (PatternSyntaxException pse)
    {
    }
    return val;
  }

  private String extractRequestId()
    throws PersistenceException
  {
    // One request id is kept per session, so every call after the first returns the same value and
    // leaves the timestamp as it was.
    String val = _session.getGlobalKey(REQUEST_TAG);
    if (val != null)
      return val;
    val = UuidFactory.createFormattedUuid();
    _session.setGlobalKey(REQUEST_TAG, val);
    // The timestamp is stored only when a new id is created, using the current time formatted by
    // DbUtil.
    GregorianCalendar cal = new GregorianCalendar();
    _session.setGlobalKey(REQUEST_TIMESTAMP_TAG, DbUtil.calendarToString(cal));

    return val;
  }

  private Id extractCourseId()
  {
    if (_courseId != null)
      return _courseId;
    DatabaseContainer dc = DatabaseContainer.getDefaultInstance();
    try
    {
      // The two numbers in the match, e.g. "/courses/_12_1/content", are joined as "_12_1" and
      // passed to generateId.
      Matcher m = Pattern.compile("/courses/_+(\\d+)_+(\\d+)/content").matcher(_referrer);
      if (!m.find())
        return null;
      // Runs of underscores are reduced to one, so "/courses/__12__1/content" also gives "_12_1".
      _courseId = dc.generateId(Course.DATA_TYPE, "_" + m.group(1) + "_" + m.group(2));
    }
    catch (PatternSyntaxException pse)
    {
    }
    catch (PersistenceException pe)
    {
    }
    return _courseId;
  }

  /**
   * Test program for this class
   */
  public static void main(String[] args)
  {
    String out;
    ContextUrlHandler ctx = new ContextUrlHandler(null, null);
    // Any exception from encodeUrl is caught and printed as a failure line instead of being
    // thrown.
    try
    {
      out = ctx.encodeUrl("http://some.school.example/registratar/home.jsp?request=${request.id}");
      System.out.println("out string : " + out);
    }
    catch (Exception e)
    {
      System.out.println("failure : " + e.toString());
    }
  }

  /**
   * One parsed handle: the object and attribute names from the URL, plus the value found for them.
   */
  static class ContextEntity
  {
    static final String OBJECT_COURSE     = "COURSE";
    static final String OBJECT_USER       = "USER";
    static final String OBJECT_SESSION    = "SESSION";
    static final String OBJECT_REQUEST    = "REQUEST";
    static final String OBJECT_MEMBERSHIP = "MEMBERSHIP";

    /**
     * Handle names are matched against these without regard to case, so "${user.batch_uid}"
     * matches too.
     */
    static final String ATTRIBUTE_EXTERNAL_ID = "BATCH_UID";
    static final String ATTRIBUTE_ID           = "ID";
    static final String ATTRIBUTE_ROLE         = "ROLE";
    static final String ATTRIBUTE_RETURN_URL   = "RETURN";

    private String _object;
    private String _attribute;
    private String _value;

    protected String getObject()
    {
      return _object;
    }

    protected String getAttribute()
    {
      return _attribute;
    }

    protected String getValue()
    {
      return _value;
    }

    protected void setValue(String val)
    {
      _value = val;
    }

    /**
     * This overload compares only object names, ignoring case; attributes and values are not
     * compared.
     */
    protected boolean equals(ContextEntity ce)
    {
      if (getObject().equalsIgnoreCase(ce.getObject()))
        return true;
      return false;
    }

    /**
     * Both names must be present for a handle to be resolved.
     */
    protected boolean isValid()
    {
      if (_object != null && _attribute != null)
        return true;
      return false;
    }

    public String toString()
    {
      // For object "request" and attribute "id" this gives \$\{request.id\}.
      return "\\$\\{" + _object + "." + _attribute + "\\}";
    }

    static ArrayList<ContextEntity> parseContextEntity(String url)
    {
      ArrayList<ContextEntity> aList = new ArrayList<ContextEntity>(10);
      try
      {
        // Group 1 is the text between the braces, which may not contain a space or "$".
        Matcher m = Pattern.compile("\\$\\{([^ \\$]+)\\}").matcher(url);
        while (m.find())
        {
          ContextEntity ce = new ContextEntity();
          String tmp = m.group(1);
          int idx = tmp.indexOf(".");
          // Handles with no dot, such as "${foo}", are dropped and are never replaced.
          if (idx < 0)
            continue;
          ce._object = tmp.substring(0, idx);
          // The split is at the first dot, so "${request.id.timestamp}" gives attribute
          // "id.timestamp", which matches no attribute.
          ce._attribute = tmp.substring(idx + 1);
          aList.add(ce);
        }
      }
      catch (PatternSyntaxException pse)
      {
      }
      return aList;
    }
  }
}
