package blackboard.platform.context;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
* Encode Url strings by replacing context tags with their values.
* The tags in URL must be in the form:
*	@X@object.attribute@X@
 * Tags values are:
*   object:
*		SYSTEM
*		COURSE
*		ORGANIZATION
*		CONTENT
*		USER
*		SESSION
*		REQUEST
*		MEMBERSHIP
*
*	attribute:
*		BATCH_UID
*		SITE_ID
*		ID
*		PK_STRING
*		LOCALE
*		ROLE
*		INSTITUTION_ROLE
*		PRIMARY_INSTITUTION_ROLE
*		SECONDARY_INSTITUTION_ROLE
*		RETURN
*		URL
 */
public class ContextUrlHandler
{
	/**
	 * HTTP header name, spelled as in the HTTP standard, read once per encodeUrl call.
	 */
	private static final String REFERRER = "REFERER";
	/**
	 * Query parameter name that extractReturnUrl looks up.
	 */
	private static final String RETURN = "return";
    /**
     * Session global keys under which extractRequestId stores the generated id and its creation
     * time.
     */
    private static final String REQUEST_TAG = "REQUEST.ID";
	private static final String REQUEST_TIMESTAMP_TAG = "REQUEST.ID.TIMESTAMP";

    private blackboard.data.course.Course 			_course;
	private blackboard.data.content.Content 		_content;
	private blackboard.data.user.User 				_user;
	/**
	 * Comma-joined secondary role IDs, built once by loadUserData and read for
	 * SECONDARY_INSTITUTION_ROLE.
	 */
	private StringBuffer 							_userSecondaryRoles;
	private blackboard.data.course.CourseMembership _member;
	private final HttpServletRequest				_request;
	/**
	 * Reset on each encodeUrl call; holds the URL being encoded when the request has no Referer
	 * header.
	 */
	private String									_referrer;
	private String 									_url;
	/**
	 * Cached by extractCourseId once found, so the referrer is scanned at most until a match
	 * succeeds.
	 */
	private Id 										_courseId;
	private UserContext 							_uCtx;
	private CourseContext 							_cCtx;
	private ContentContext 							_cntCtx;
	private SystemContext							_sCtx;
	private ContextManager							_cMgr;
	private final BbSession							_session;
	/**
	 * Generated on first use, so every REQUEST.ID tag handled by this instance gets the same
	 * value.
	 */
	private String									_strRequestId;


	/**
	 * Constructor.
	 */
    public ContextUrlHandler (BbSession session, HttpServletRequest request)
    {
		_request = request;
		_session = session;
		// Any exception from the factory is turned into an unchecked RuntimeException, so creating
		// a handler throws no checked exception.
		try {
			_cMgr = ContextManagerFactory.getInstance();
		} catch (Exception exc) {
			throw new RuntimeException ("Failure in location ContextManager");
		}
	}

	/**
	 * Returns the user context, fetching it from the context manager if not set.
	 */
	public UserContext getUserContext()
	{
		// The same manager call fills each of the four cached context fields; a null result is not
		// cached, so the next call asks again, and a context given to setUserContext is used
		// instead of asking.
		if(_uCtx == null) {
			_uCtx = _cMgr.getContext();
		}
		return _uCtx;
	}

	/**
	 * Returns the system context, fetching it from the context manager if not set.
	 */
	public SystemContext getSystemContext()
	{
		if(_sCtx == null) {
			_sCtx = _cMgr.getContext();
		}
		return _sCtx;
	}

	/**
	 * Sets the user context.
	 */
	public void setUserContext(UserContext ctx)
	{
		_uCtx = ctx;
	}

	/**
	 * Returns the course context, fetching it from the context manager if not set.
	 */
	public CourseContext getCourseContext()
	{
		if(_cCtx == null) {
			_cCtx = _cMgr.getContext();
		}
		return _cCtx;
	}

	/**
	 * Returns the content context, fetching it from the context manager if not set.
	 */
	public ContentContext getContentContext()
	{
		if(_cntCtx == null) {
			_cntCtx = _cMgr.getContext();
		}
		return _cntCtx;
	}

	/**
	 * Sets the course context.
	 */
	public void setCourseContext(CourseContext ctx)
	{
		_cCtx = ctx;
	}

	/**
	 * Examine the url and replace context object tags with
	 * the string equivalent.
	 */
	public String encodeUrl(String url) throws PersistenceException
	{
		// Null or empty input is returned unchanged before the request is touched.
		if(url == null || url.length() == 0) {
			return url;
		}

		String val = url;
		// Kept so the RETURN attribute can look for a "return" parameter in the URL being encoded.
		_url = url;

		_referrer = _request.getHeader(REFERRER);
		if(_referrer == null) {
			_referrer = url;
		}

		List<ContextEntity> entityList = ContextEntity.parseContextEntity(url);
		Iterator<ContextEntity> it = entityList.iterator();

		while(it.hasNext())
		{
			ContextEntity ce = it.next();

			if (!ce.isValid()) {
				continue;
			}

			queryObjectAttribute(ce);

			// An explicit null leaves the tag in the URL; an entity nobody set keeps its default
			// empty string, so its tag is removed.
			if (ce.getValue() == null) {
				continue;
			}

			val = TextFormat.replace(val, ce.toString(), ce.getValue());
		}
		return val;
	}

	// --------------------------------------------------------------------- //
	// Private methods
	// --------------------------------------------------------------------- //

	/**
	 * Query the context manager for defined context object.  Course, content,
	 * user and membership values are only resolved if the matching context
	 * is present.
	 */
	private void queryObjectAttribute(ContextEntity entity) throws PersistenceException
	{
		String obj = entity.getObject();
		// Object names are compared ignoring case, so "course" and "COURSE" take the same branch.
		Context ctx = _cMgr.getContext();

		// COURSE and ORGANIZATION share the same loader and attributes.
		if (obj.equalsIgnoreCase(ContextEntity.OBJECT_COURSE)
			|| obj.equalsIgnoreCase(ContextEntity.OBJECT_ORGANIZATION)) {
			if (ctx.hasCourseContext()) {
				loadCourseData();
				unmarshallCourseAttributes(entity);
			}
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_CONTENT)) {
			if (ctx.hasContentContext()) {
				// The course is loaded first when present so CONTENT.URL can include the course
				// id.
				if (ctx.hasCourseContext()) {
					loadCourseData();
				}
				loadContentData();
				unmarshallContentAttributes(entity);
			}
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_SYSTEM)) {
			unmarshallSystemAttributes(entity);
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_REQUEST)) {
			unmarshallRequestAttributes(entity);
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_SESSION)) {
			unmarshallSessionAttributes(entity);
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_USER)) {
			if (ctx.hasUserContext()) {
				loadUserData();
				unmarshallUserAttributes(entity);
			}
		} else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_MEMBERSHIP)) {
			// A membership needs both a course and a user, so both contexts must be present.
			if (ctx.hasCourseContext() && ctx.hasUserContext()) {
				loadMembershipData();
				unmarshallMembershipAttributes(entity);
			}
		}
	}

	/**
	 * With the memebership data loaded, extract the attribute data
	 * parameters.
	 */
	private void unmarshallMembershipAttributes(ContextEntity entity)
	{
		String att = entity.getAttribute();

		if (_member == null) {
			return;
		}

		// ROLE is the only membership attribute; the role enum is written as its database string
		// from the "Role" mapping, while COURSE.ROLE uses the role's external string.
		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE)) {
			DbBbEnumMapping bbEnumMap = (DbBbEnumMapping)CourseMembershipDbMap.MAP.getMapping("Role");
			entity.setValue(bbEnumMap.enumToString(_member.getRole()));
		}
	}

	/**
	 * With the user data loaded, extract the attribute data
	 * parameters.
	 */
	private void unmarshallUserAttributes(ContextEntity entity)
	{
		String att = entity.getAttribute();

		if (_user == null) {
			return;
		}

		// BATCH_UID yields the batch uid and ID yields the user name, not the primary key.
		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID)) {
			entity.setValue(_user.getBatchUid());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID)) {
			entity.setValue(_user.getUserName());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING)) {
			entity.setValue(_user.getId().toExternalString());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE)) {
			// LOCALE comes from the locale manager's current locale, not from a field of the user.
			entity.setValue(LocaleManagerFactory.getInstance().getLocale().getLocale());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE)) {
			DbBbEnumMapping bbEnumMap = (DbBbEnumMapping)UserDbMap.MAP.getMapping("SystemRole");
			entity.setValue(bbEnumMap.enumToString(_user.getSystemRole()));
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_INST_ROLE)
				|| att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PRIMARY_INST_ROLE)) {
			// INSTITUTION_ROLE and PRIMARY_INSTITUTION_ROLE give the same value; getPortalRole
			// works here because loadUserData attached the role.
			entity.setValue(_user.getPortalRole().getRoleID());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_SECONDARY_INST_ROLE)) {
			// Empty when the user has no secondary roles.
			entity.setValue(_userSecondaryRoles.toString());
		}
	}

	/**
	 * Against a course context object
	 */
	private void unmarshallCourseAttributes(ContextEntity entity) throws PersistenceException
	{
		String att = entity.getAttribute();

		if (_course == null) {
			return;
		}

		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID)) {
			entity.setValue(_course.getBatchUid());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID)) {
			entity.setValue(_course.getCourseId());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING)) {
			entity.setValue(_course.getId().toExternalString());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_URL)) {
			// A fixed prefix plus the course id: course id "BIO101" gives "/courses/1/BIO101/".
			String url = "/courses/1/" + _course.getCourseId() + "/";
			entity.setValue(url);
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE)) {
			// Loads the membership even when no user context is present; with no membership the
			// value stays empty and the tag is removed.
			loadMembershipData();
			if (_member != null) {
				entity.setValue(_member.getRole().toExternalString());
			}
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE)) {
			// An empty or null course locale falls back to the system default.
			entity.setValue(resolveLocale(_course.getLocale()));
		}
	}

	/**
	 * Against a content context object
	 */
	private void unmarshallContentAttributes(ContextEntity entity)
	{
		String att = entity.getAttribute();

		if (_content == null) {
			return;
		}

		// ID and PK_STRING both give the content's external id string.
		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID)) {
			entity.setValue(_content.getId().toExternalString());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING)) {
			entity.setValue(_content.getId().toExternalString());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_URL) && _course != null) {
			String url = "/courses/1/" + _course.getCourseId() + "/content/"
						+ _content.getId().toExternalString();
			entity.setValue(url);
		}
	}

	/**
	 * Against a request context object
	 */
	private void unmarshallRequestAttributes(ContextEntity entity) throws PersistenceException
	{
		String att = entity.getAttribute();

		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID)) {
			// The same id is returned for every REQUEST.ID tag handled by this instance.
			entity.setValue(extractRequestId());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE)) {
			entity.setValue(LocaleManagerFactory.getInstance().getLocale().getLocale());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_RETURN_URL)) {
			// Tries, in order, the "return" parameter of the current request's query string, of
			// the URL being encoded and of the referrer, and finally the referrer itself, which is
			// the encoded URL when no Referer header was sent.
			att = extractReturnUrl(_request.getQueryString());

			if(StringUtil.isEmpty(att)) {
				att = extractReturnUrl(_url);
			}

			if(StringUtil.isEmpty(att)) {
				att = extractReturnUrl(_referrer);
			}

			if(StringUtil.isEmpty(att)) {
				att = _referrer;
			}

			entity.setValue(att);
		}
	}

	/**
	 * Against a system context object
	 */
	private void unmarshallSystemAttributes(ContextEntity entity) throws PersistenceException
	{
		String att = entity.getAttribute();

		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_SITE_ID)) {
			// SITE_ID is the hostname of the virtual host serving this request.
			entity.setValue(getSystemContext().getVirtualHost().getHostname());
		} else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE)) {
			// Uses the default locale, unlike REQUEST.LOCALE and USER.LOCALE, which use the
			// current one.
			entity.setValue(LocaleManagerFactory.getInstance().getDefaultLocale().getLocale());
		}
	}

	/**
	 * Against a session object
	 */
	private void unmarshallSessionAttributes(ContextEntity entity)
	{
		String att = entity.getAttribute();

		if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID)) {
			// ID is the only session attribute and comes from getBbSessionIdMd5.
			entity.setValue(_session.getBbSessionIdMd5());
		}
	}

	/**
	 * Request the course data
	 */
	private void loadCourseData() throws PersistenceException
	{
		// Cached after the first load for the life of the handler.
		if (_course != null) {
			return;
		}

		CourseContext ctx = null;

		ctx = getCourseContext();
		// The context's course is preferred; otherwise the course is loaded by an id pulled from
		// the referrer.
		if (ctx != null) {
			_course = ctx.getCourse();
		} else {
			CourseDbLoader cLoader = CourseDbLoader.Default.getInstance();
			_course = cLoader.loadById(extractCourseId());
		}
	}

	/**
	 * Request the content data
	 */
	private void loadContentData()
	{
		if (_content != null) {
			return;
		}

		ContentContext ctx = null;

		ctx = getContentContext();
		// There is no database fallback: without a content context _content stays null and content
		// tags get the default empty value.
		if (ctx != null) {
			_content = ctx.getContent();
		}
	}

	/**
	 * Return the given locale, or the default system locale if it is empty.
	 */
	private String resolveLocale(String locale)
	{
		// For example, a course locale of "" or null gives the system default locale.
		if (locale != null && locale.length() > 0) {
			return locale;
		}
		return LocaleManagerFactory.getInstance().getDefaultLocale().getLocale();
	}

	/**
	 * Request the user data
	 */
	private void loadUserData() throws PersistenceException
	{
		// The early return also means the portal roles are resolved only on the first load.
		if (_user != null) {
			return;
		}

		UserContext ctx = null;

		ctx = getUserContext();
		// Falls back to loading the user by the session's user id when there is no user context.
		if (ctx != null) {
			_user = ctx.getUser();
		} else {
			UserDbLoader uLoader = UserDbLoader.Default.getInstance();
			_user = uLoader.loadById(_session.getUserId());
		}

		// Load the primary role
		PortalRoleDbLoader proleLoader = PortalRoleDbLoader.Default.getInstance();
		// The primary role is loaded by id and attached to the user so unmarshallUserAttributes
		// can read it via getPortalRole.
		PortalRole portalRole = proleLoader.loadById(_user.getPortalRoleId());

		_user.setPortalRole(portalRole);

		if(_userSecondaryRoles == null) {
			_userSecondaryRoles = new StringBuffer();
			List<PortalRole> secPortalRoles = proleLoader.loadSecondaryRolesByUserId(_user.getId());

			for(int i=0; i < secPortalRoles.size(); i++) {
				// A comma goes before every role but the first, so roles A, B and C give "A,B,C".
				if (_userSecondaryRoles.length() > 0) {
					_userSecondaryRoles.append(",");
				}

				PortalRole role = secPortalRoles.get(i);
				_userSecondaryRoles.append(role.getRoleID());
			}
		}
	}

	/**
	 * Request the membership data
	 */
	private void loadMembershipData() throws PersistenceException
	{
		// Only a found membership is cached; when none exists _member stays null and the lookup
		// runs again on the next call.
		if (_member != null) {
			return;
		}

		CourseMembershipDbLoader mLoader = CourseMembershipDbLoader.Default.getInstance();
		try {
			// Uses the extracted course id and the session's user id, not the user context.
			_member = mLoader.loadByCourseAndUserId(
																extractCourseId(),
																_session.getUserId());
		} catch (KeyNotFoundException e) {
			// No membership in the course: _member stays null and the role tag gets no value.
		}
	}

 	/**
	 * Return the "return" parameter value of the url.
	 */
	private String extractReturnUrl(String url)
	{
		String val = null;
		val = UrlUtil.getRequestParameter(url, RETURN);
		return val;
	}

	/**
	 * Get the request id of this handler.  If one does not exist, create it
	 * and store it with a timestamp in the session.
	 */
    private String extractRequestId() throws PersistenceException
    {
		// Created once per handler; the session keys are written only on that first call.
		if (_strRequestId != null) {
			return _strRequestId;
		}

		// Generate the new request id
		_strRequestId = UuidFactory.createFormattedUuid();

		// Stores the id in the session so it can be read outside this handler.
		_session.setGlobalKey(REQUEST_TAG, _strRequestId);

		GregorianCalendar cal = new GregorianCalendar();
		// The creation time is stored beside the id under its own key.
		_session.setGlobalKey(REQUEST_TIMESTAMP_TAG, DbUtil.calendarToString(cal));

		return _strRequestId;
    }

	/**
   	 * Get the course Id, best shot...
	 *
	 * Without a course context, snoop the referrer and build the course id.
	 */
    private Id extractCourseId()
    {
  		if(_courseId != null) {
    		return _courseId;
    	}

  		// getCourseContext also fills _cCtx, which the next line reads.
  		if(getCourseContext() != null) {
  			_courseId = _cCtx.getCourseId();
  			return _courseId;
  		}

		DatabaseContainer dc = DatabaseContainer.getDefaultInstance();
		try {
			// Matches referrer paths such as "/courses/_12_1/content": underscores, digits,
			// underscores, digits.
			Pattern p = Pattern.compile("/courses/_+(\\d+)_+(\\d+)/content");
			// Relies on encodeUrl having already set _referrer.
			Matcher m = p.matcher(_referrer);

			if (!m.find()) {
				// A failed match is not cached, so later calls scan the referrer again.
				return Id.UNSET_ID;
			}

			// The database container turns the matched referrer text into a course Id.
			_courseId = dc.generateId(Course.DATA_TYPE, m.group(0));
		} catch (PatternSyntaxException pse) {
		} catch (PersistenceException pe) {
		}

    	// Null when id generation threw, since both exceptions are caught without setting the id.
    	return _courseId;
    }

	/**
	 * Test the handler
	 */
	public static void main(String [] args)
	{
		// Encodes one REQUEST.ID tag and prints the result; any exception is caught and its text
		// printed.
		ContextUrlHandler ctx = new ContextUrlHandler(null, null);

		try {

			String out = ctx.encodeUrl("http://some.school.edu/registratar/home.jsp?request=@X@request.id@X@");
			System.out.println("out string : " + out);
		} catch (Exception e) {
			System.out.println("failure : " + e.toString());
		}
	}

	/**
	 * A parsed @X@object.attribute@X@ tag and its resolved value.
	 */
	static class ContextEntity
	{
		/**
		 * Object names, matched against a tag's text before the dot ignoring case.
		 */
		static final String OBJECT_SYSTEM = "SYSTEM";
		static final String OBJECT_COURSE = "COURSE";
		static final String OBJECT_CONTENT = "CONTENT";
		static final String OBJECT_ORGANIZATION = "ORGANIZATION";
		static final String OBJECT_USER = "USER";
		static final String OBJECT_SESSION = "SESSION";
		static final String OBJECT_REQUEST = "REQUEST";
		static final String OBJECT_MEMBERSHIP = "MEMBERSHIP";
		/**
		 * Attribute names after the dot; ATTRIBUTE_EXTERNAL_ID is the text BATCH_UID and
		 * ATTRIBUTE_RETURN_URL is RETURN.
		 */
		static final String ATTRIBUTE_EXTERNAL_ID = "BATCH_UID";
		static final String ATTRIBUTE_SITE_ID = "SITE_ID";
		static final String ATTRIBUTE_ID   = "ID";
		static final String ATTRIBUTE_LOCALE   = "LOCALE";
		static final String ATTRIBUTE_PK_STRING = "PK_STRING";
		static final String ATTRIBUTE_ROLE = "ROLE";
		static final String ATTRIBUTE_INST_ROLE = "INSTITUTION_ROLE";
		static final String ATTRIBUTE_PRIMARY_INST_ROLE = "PRIMARY_INSTITUTION_ROLE";
		static final String ATTRIBUTE_SECONDARY_INST_ROLE = "SECONDARY_INSTITUTION_ROLE";
		static final String ATTRIBUTE_RETURN_URL = "RETURN";
		static final String ATTRIBUTE_URL = "URL";

        private String _object;
        private String _attribute;
        /**
         * The empty default means a tag that nothing resolves is replaced with empty text rather
         * than kept.
         */
        private String _value = "";

		public ContextEntity()
        {}

		protected String getObject() {
			return _object;
		}

		protected String getAttribute() {
			return _attribute;
		}

		protected String getValue() {
			return _value;
		}

		protected void setValue(String val)
		{
			_value = val;
		}

		/**
		 * Entities match when their objects match ignoring case; attributes and values are not
		 * compared. It takes a ContextEntity, so it overloads rather than overrides Object.equals,
		 * and collections do not use it.
		 */
		protected boolean equals(ContextEntity ce)
		{
			if(getObject().equalsIgnoreCase(ce.getObject())) {
				return true;
			}
			return false;
		}

		protected boolean isValid()
		{
			// Both parts of the tag must be present.
			if(_object != null && _attribute != null) {
				return true;
			}
			return false;
		}

        public String toString()
        {
            // Rebuilds the tag with the original case, so it equals the text found in the URL.
            return "@X@"+_object+"."+_attribute+"@X@";
        }

		static List<ContextEntity> parseContextEntity(String url)
		{
			List<ContextEntity> aList = new ArrayList<ContextEntity>(10);

			try {
				Pattern p = Pattern.compile("@X@([^ @]+)@X@");
				Matcher m = p.matcher(url);

				while(m.find()) {
					ContextEntity ce = new ContextEntity();

					String tmp = m.group(1);
					// Splits at the first dot, so "course.a.b" gives object "course" and attribute
					// "a.b".
					int idx = tmp.indexOf(".");
					if(idx < 0) {
						// Tags with no dot produce no entity and stay in the URL unchanged.
						continue;
					}

					ce._object = tmp.substring(0, idx);
					ce._attribute = tmp.substring(idx+1);

					aList.add(ce);
				}
			} catch (PatternSyntaxException pse) {
				// Do nothing, will just return the entities found so far
			}

			return aList;
		}
	}
}
