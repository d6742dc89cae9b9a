package blackboard.util;

import blackboard.base.NestedRuntimeException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.navigation.Tab;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.portal.view.service.TabGroupViewClassManager;
import blackboard.portal.view.service.TabGroupViewClassManagerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for URL handling
 */
public class UrlUtil {
    // session's location indicator
    private static final String SESSION_IND_LOC_KEY = "system.toc.location";
    public static final String UNIQUE_QUERY_PARAM = "uniq";
    private static final String SESSION_TOKEN = "@@/";
    private static final int SSL_PORT_DEFAULT = 443;
    private static final int WEBSERVER_PORT_DEFAULT = 80;

    /**
     * Parses the request's query string into a java.util.Map of parameter names
     * to the list of their values. A given parameter name can be bound to multiple
     * values; order, empty values and duplicates are preserved. Names and values
     * are not decoded.
     *
     * @param req - The request object
     * @return Map - The parameters array
     */
    public static Map<String, List<String>> getParameterMapping(HttpServletRequest req) {
        // getQueryString on the request may be null, which yields an empty map.
        return getParameterMapping(req.getQueryString());
    }

    /**
     * Parses a URL's query string (the portion of the URL after the '?') into a
     * java.util.Map of parameter names to the list of their values. A given parameter
     * name can be bound to multiple values; order, empty values and duplicates are
     * preserved. Names and values are not decoded.
     * For example, given the following query string:
     *
     * <pre>?a=1&b=2&c=3&d=4&c=&a=&b=&b=5&e=&c=6</pre>
     *
     * The values for "a" and "c" are { "1", "" } and { "3", "", "6" } respectively,
     * { "2", "", "5" } for "b", { "4" } for "d" and { "" } for "e".
     *
     * @param urlPath - The url string
     * @return Map - The parameters array
     */
    public static Map<String, List<String>> getParameterMapping(String urlPath) {
        if (StringUtil.isEmpty(urlPath)) {
            // Empty input yields a new empty, modifiable map, never null.
            return new Hashtable<String, List<String>>();
        }

        // Lets parse up the string
        StringTokenizer tkn = new StringTokenizer(urlPath, "&?", false);
        Map<String, List<String>> table = new Hashtable<String, List<String>>();

        while(tkn.hasMoreElements()) {
            String value = (String)tkn.nextElement();

            // A token without '=' ("flag") is ignored. Only the first '=' splits the token, so
            // "a=b=c" maps a to "b=c".
            int pos = value.indexOf("=");
            if(pos < 0) {
                continue;
            }

            String label = value.substring(0, pos);
            value = value.substring(pos+1);

            // Values are kept in arrival order, including empty and duplicate values.
            if(table.containsKey(label)) {
                List<String> params = table.get(label);
                params.add(value);
            } else {
                List<String> newParams = new Vector<String>();
                newParams.add(value);
                table.put(label, newParams);
            }
        }
        return table;
    }

    public static String getQueryString(Map<String, ? extends Object> params) {
        StringBuilder query = new StringBuilder();

        Set<String> keys = params.keySet();
        String amp = "";

        for(String key : keys) {
            Object val = params.get(key);
            if(val == null) {
                continue;
            }

            // A String value adds no separator of its own. The shared amp is set after each key,
            // so the first emitted pair has no leading '&'. Empty strings are skipped in every
            // form, and map order decides output order.
            if(val instanceof String) {
                if(StringUtil.notEmpty((String)val)) {
                    query.append(amp + key + "=" + (String)val);
                }
            } else if(val instanceof String[]) {
                if(val != null) {
                    for (String v : (String[])val) {
                        if (StringUtil.notEmpty(v)) {
                            query.append(amp + key + "=" + v);
                            amp = "&";
                        }
                    }
                }
            } else if(val instanceof List) {
                List vec = (List)val;
                if(vec != null) {
                    for (Object v : vec) {
                        // List elements are cast to String, so any other element type fails with
                        // ClassCastException.
                        if (StringUtil.notEmpty((String)v)) {
                            query.append(amp + key + "=" + (String)v);
                            amp = "&";
                        }
                    }
                }
            }

            // amp becomes "&" even when this key emitted nothing. If the first key's values are
            // all empty, the next pair therefore starts with '&'.
            amp = "&";
        }

        return query.toString();
    }

    @SuppressWarnings("unchecked")
    public static void replaceParameter(Map<String, ? extends Object> params, String key, Object value) {
        ((Map)params).put(key, value);
    }

    public static String removeParameterFromQueryString(String queryString, String paramKey) {
        String result = queryString;
        if ( StringUtil.notEmpty(queryString) && StringUtil.notEmpty(paramKey) ) {
            Map<String, List<String>> paramMap = getParameterMapping(queryString);
            // The query string is rebuilt only when the key was present. Rebuilding drops empty
            // values and may reorder the remaining parameters, because the parsed map is a
            // Hashtable.
            if (null != paramMap.remove(paramKey)) {
                result = getQueryString(paramMap);
            }
        }
        return result;
    }

    /**
     * Makes a URL unique by tacking a uuid to it. If the url
     * already contains query parameters then the "&" character is appended,
     * otherwise the "?" is appended.
     *
     * @param url - The url to modify.
     * @return String - The new url.
     */
    public static String makeUrlUnique(String url) {
        // Null or empty URLs are returned as is; otherwise a fresh uuid parameter is appended with
        // '?' or '&' as needed.
        if (StringUtil.isEmpty(url)) {
            return url;
        }

        // Lets make the param string that we need to add to the url
        return appendQueryParamStringToUrl(url, UNIQUE_QUERY_PARAM + "=" + UuidFactory.createUuid());
    }

    /**
     * Inserts the session token and the current session's id after the
     * first path segment of the url.
     * @param url
     */
    @SuppressWarnings( "null" )
    public static String formatEmbeddedSessionUrl(final String url) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }

        int idx = url.indexOf("//");
        if (idx > -1)
            idx = url.indexOf('/', idx + 2);
        else
            idx = url.indexOf("/");

		if (idx == -1)
			return url;
		
        idx = url.indexOf('/', idx + 1);

		if (idx == -1)
			return url;
		
        String prefix = url.substring(0, idx);
        // This search starts at idx itself, which is already a '/', so suffix always begins at
        // that slash.
        idx = url.indexOf('/', idx);
        String suffix;

        if (idx != -1)
            suffix = url.substring(idx);
        else
            suffix = "";

        StringBuilder sb = new StringBuilder();

        sb.append(prefix);

        if (!prefix.endsWith("/"))
            sb.append("/");
        
        // This requires a current context with a session; the MD5 form of the session id is what
        // gets embedded.
        String sessionId = ContextManagerFactory.getInstance().getContext().getSession().getBbSessionIdMd5();

        sb.append(SESSION_TOKEN);
        sb.append(sessionId);
        sb.append(StringUtil.valueOf(suffix, ""));

        return sb.toString();
    }

    /**
     * Removes the session token from the URL
     * @param url 
     */
    public static String unformatEmbeddedSessionUrl(final String url) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }

        int idx = url.indexOf("/" + SESSION_TOKEN);
        if (idx == -1) {
            return url;
        }

        String prefix = url.substring(0, idx);

        idx = url.indexOf('/', idx + 1 + SESSION_TOKEN.length());

        String suffix;
        if (idx == -1) {
            suffix = "";
        } else {
            suffix = url.substring(idx);
        }

        return prefix + suffix;
    }

    /**
     * Gets the embedded session id from the URL
     * @param url 
     */
    public static String getEmbeddedSessionId(final String url) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }

        int idx = url.indexOf("/" + SESSION_TOKEN);
        if (idx == -1) {
            return "";
        }

        // The id runs to the first '/' after the token. Only when no slash follows does a '?' end
        // it, so "/@@/abc?x=1" gives "abc". An empty URL is returned as is; a URL without the
        // token gives "".
        String id = url.substring(idx + 1 + SESSION_TOKEN.length());

        if (id.indexOf("/") != -1) {
            id = id.substring(0, id.indexOf("/"));
        }
        else if (id.indexOf("?") != -1) {
            id = id.substring(0, id.indexOf("?"));
        }

        return id;
    }

    /**
     * Gets the value for the given request parameter. If the request fails to
     * provide it, the last value parsed from the query string is returned.
     * @param req - HttpServletRequest to get parameter from.
     * @param paramName - Name of the parameter.
     * @return String - The value.
     */
    public static String getRequestParameter(HttpServletRequest req, String paramName) {
        try {
            // The fallback parses the raw query string only when the container throws. It then
            // returns the last value given, or "" when there is none; a plain missing parameter
            // still returns null from getParameter.
            return req.getParameter(paramName);
        } catch(Exception exc) {
            Map<String, List<String>> table = getParameterMapping(req);
            List<String> vals = table.get(paramName);

            if(vals == null || vals.size() == 0) {
                return "";
            } else {
                return vals.get(vals.size() - 1);
            }
        }
    }

    public static String getRequestParameter(String urlPath, String paramName) {
        Map<String, List<String>> table = getParameterMapping(urlPath);
        List<String> vals = table.get(paramName);

        if(vals == null || vals.size() == 0) {
            return "";
        } else {
            // The last occurrence wins: for "?a=1&a=2", "2" is returned. An absent name gives ""
            // instead of null.
            return vals.get(vals.size() - 1);
        }
    }

    /**
     * Construct a query string from the given HttpServletRequest
     * @param request
     */
    public static String constructQueryString(HttpServletRequest request) {
    	Set<String> excludeList = Collections.emptySet();
    	return constructQueryString(request, excludeList);
    }

    /**
     * Construct a query string from the given HttpServletRequest
     * <p/>
     * @param request
     * @param excludeList names of parameters to be excluded from the query string.
     */
    public static String constructQueryString(HttpServletRequest request, Set<String> excludeList) {
        Enumeration<?> paramNames = request.getParameterNames();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; paramNames.hasMoreElements(); i++) {
            String paramName = (String)paramNames.nextElement();
            if (!excludeList.contains(paramName)) {
            	// getParameter returns only the first value of a multi-valued parameter. Names and
            	// values are appended without encoding.
            	String paramValue = (request.getParameter(paramName) == null) ? "" : request.getParameter(paramName);
                sb.append(paramName).append("=").append(paramValue);
                // The '&' is decided by whether any name is left, excluded or not.
                if (paramNames.hasMoreElements())
                    sb.append("&");
            }
        }
        return sb.toString();
    }

    public static String appendQueryParamStringToUrl(String url, String queryParams)
    {
        return url + generateQueryStringToAdd(url, queryParams);
    }

    private static String generateQueryStringToAdd(String url, String queryParams)
    {
        int i = url.indexOf('?');

        if (i < 0) {
            return '?' + queryParams;
        }
        else {
            i++; // moving the pointer forwards from the '?' character

            // Examples: "p" gives "?k=v", "p?" gives "k=v", "p?a=1&" gives "k=v", and "p?a=1"
            // gives "&k=v".
            if ( i == url.length() ) { // '?' is last char in string
                return queryParams;
            }
            else if ( StringUtil.isEqual(url.substring( url.length() - 1 ), "&") ) { // '&' char is last char in string
                return queryParams;
            }
            else {
                return '&' + queryParams;
            }
        }
    }

    public static void appendQueryParamStringToUrl(StringBuilder url, String queryParams)
    {
        url.append(generateQueryStringToAdd(url.toString(), queryParams));
    }

    public static String addParameterToUrl(String url, String key, String value, boolean encode) {
        // A null url or value becomes "", but a null key is rejected.
        if (key == null) throw new IllegalArgumentException();

        if (url == null)
        {
            url = "";
        }

        if (value == null)
        {
            value = "";
        }

        if (encode) {
            key = URLUTF8Encoder.encode(key);
            value = URLUTF8Encoder.encode(value);
        }

        String parameter = key + '=' + value;

        int i = url.indexOf('?');
        String result;

        // Only a trailing '?' avoids the separator. A URL already ending in '&' still gets another
        // '&' here, unlike appendQueryParamStringToUrl.
        if (i < 0) {
            result = url + '?' + parameter;
        } else{
            i++; // moving the pointer forwards from the '?' character

            if ( i == url.length() ) { // '?' is last char in string
                result = url + parameter;
            } else  { // string already contains query parameters
                result = url + '&' + parameter;
            }
        }

        return result;
    }

    public static String calculateFullTabFrameUrl(String host, boolean isSecure, String relativeUrl, String tabStr) {
        try {
        	String tabTabGroupIdStr = null;
            // Check if this is in the context of tabbed navigation, as indicated by tabStr.
            TabGroupViewClassManager mgr = TabGroupViewClassManagerFactory.getInstance();
        	if (tabStr != null) {
        		// Tab names are matched case-insensitively. An unmatched or null tabStr leaves the
        		// group id null, and the frameset URL then carries the literal text "null".
        		if (tabStr.equalsIgnoreCase(Tab.TabType.courses.name())) {
        			tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.courses.getHandle());
        		} else if (tabStr.equalsIgnoreCase(Tab.TabType.community.name())) {
        			tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.community.getHandle());
        		} else if (tabStr.equalsIgnoreCase(Tab.TabType.services.name())) {
        			tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.services.getHandle());
        		} else if (tabStr.equalsIgnoreCase(Tab.TabType.admin.name())) {
        			tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.admin.getHandle());
                } else if (tabStr.equalsIgnoreCase(Tab.TabType.caliper.name())) {
                    tabTabGroupIdStr = mgr.getTabTabGroupIdStr(Tab.TabType.caliper.getHandle());
        	    }
            }
            // Build up the relativeUrl to include the frameset url
            relativeUrl = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabTabGroupIdStr +
                          "&url=" + encodeUrl(relativeUrl);
            return calculateFullUrl(host, isSecure, relativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }

    public static String calculateFullCourseFrameUrl(String host, boolean isSecure, String relativeUrl, String courseId) {
        try {
            CourseManager courseMgr = CourseManagerFactory.getInstance();
            // This throws if courseId does not name a loadable course; the catch below turns that
            // into a null return.
            Course course = courseMgr.getCourse(Id.generateId(Course.DATA_TYPE, courseId));
            boolean isCourse = !(course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY));
            String tabTabGroupIdStr = null;
            if (isCourse)
                tabTabGroupIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.courses);
            else
                tabTabGroupIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.community);

            relativeUrl = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabTabGroupIdStr +
                          "&url=%2Fwebapps%2Fblackboard%2Fexecute%2FcourseMain%3Fcourse_id%3D" + courseId + "%26sc%3D" +
                          encodeUrl(encodeUrl(relativeUrl));

            return calculateFullUrl(host, isSecure, relativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }

    public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl) {
    	return calculateFullUrl(host, isSecure, relativeUrl, true);
    }

    public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl, boolean escapeFilename) {

        String portStr = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.portnumber");
        int port = WEBSERVER_PORT_DEFAULT;

        if (StringUtil.notEmpty(portStr)) {
            // The configured port must be numeric after trimming, or parseInt throws
            // NumberFormatException. An unset or empty property means port 80.
            port = Integer.parseInt(portStr.trim());
        }

        // add port number if user is not on ssl and the port number is not default (80)
        boolean includePortNum = (isSecure == false) && (port != WEBSERVER_PORT_DEFAULT);

        return calculateFullUrl(host, isSecure, relativeUrl, escapeFilename, includePortNum);
    }

    /**
    * Use this method when you may not want to include the port number.
    *
    * @param host
    * @param isSecure
    * @param relativeUrl
    * @param escapeFilename
    * @param includePortNum
    */
    public static String calculateFullUrl(String host, boolean isSecure, String relativeUrl, boolean escapeFilename,
        boolean includePortNum) {

        StringBuilder fullUrl = new StringBuilder();

        String portStr = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.portnumber");

        int port = WEBSERVER_PORT_DEFAULT;
        if (StringUtil.notEmpty(portStr)) {
            portStr = portStr.trim();
            port = Integer.parseInt(portStr);
        }

        // Absolute http or https URLs, in any case, are kept as given, with no host or port added;
        // only the file-name escape may still apply.
        if (!(relativeUrl.toLowerCase().startsWith("http://") || relativeUrl.toLowerCase().startsWith("https://"))) {
            if (isSecure) {
                fullUrl.append("https://");
                // A secure URL always uses 443. So includePortNum=true with isSecure yields
                // ":443", whatever port is configured.
                port = SSL_PORT_DEFAULT;
            } else {
                fullUrl.append("http://");
            }
            String theHost = getHostName(host);
            fullUrl.append(theHost);

            if(includePortNum) {
                fullUrl.append(":");
                fullUrl.append(port);
            }

            if (!relativeUrl.startsWith("/")) {
                fullUrl.append("/");
            }
        }
        fullUrl.append(relativeUrl);

        if(escapeFilename) {
            return escapeRequestFileName(fullUrl.toString());
        }

        return fullUrl.toString();
    }

    /**
     * Builds the host name to be used.  If there is a request context
     *  then its host name is used.  Otherwise, if a host is passed in,
     *  use that.  Otherwise get the value from the context's virtual
     *  host config.  If that host name is not populated then use the
     *  value from the config properties.
     * <p/>
     * Any handlers/classes/pages that do not have a request context yet
     *  should use this method to generate the host name.
     * <p/>
     * @param host
     */
    public static String getHostName(String host) {
        String theHost = "";

        Context ctx = ContextManagerFactory.getInstance().getContext();

        // The order is request host, then the host argument, then virtual host, then the
        // fullhostname property. A request context therefore overrides an explicit host argument.
        if(ctx.hasRequestContext()) {
            theHost = ctx.getHostName();
        } else if (StringUtil.notEmpty(host)) {
            theHost = host;
        } else {
            try {
                if (ctx.getVirtualHost() != null) {
                    theHost = ctx.getVirtualHost().getHostname();
                }

                if(StringUtil.isEmpty(theHost)) {
                    theHost = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.webserver.fullhostname");
                }
            } catch(Exception exc) {
                // Failures while reading the virtual host or properties are rethrown unchecked.
                throw new NestedRuntimeException(exc);
            }
        }
        return theHost;
    }

    /**
     * Checks if "Partial" or "Forced" SSL is turned on.
     * @return boolean - true if ssl is configured
     * @deprecated Use {@link #isPartialOrForcedSystemSSL()}.
     */
    @Deprecated
    public static boolean isSystemSSL() {
        return isPartialOrForcedSystemSSL();
    }

    /**
     * Checks to see if the system is configured to allow ssl login
     * @return boolean - true if ssl is configured
     */
    public static boolean isLoginSSL() {
        boolean bVal;
        try {
            SystemRegistryEntry sreSSLInd =
                SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
            // Any stored value other than "n", in any case, counts as SSL on. Login SSL is also
            // reported when e-commerce is configured, even if ssl_ind is "n" or missing.
            bVal = sreSSLInd.getPersistentValue()
                    .equalsIgnoreCase( "n" ) ? false : true;
        } catch (KeyNotFoundException knfe) {
            bVal = false;
        } catch (PersistenceException pe) {
            throw new RuntimeBbServiceException(pe);
        }

        return bVal || isECommerceConfigured();
    }

    /**
     * Checks if "Partial" or "Forced" SSL is turned on.
     */
    public static boolean isPartialOrForcedSystemSSL() {
        boolean bVal;

        try {
            SystemRegistryEntry sreSSLInd =
                SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
            final String sslInd = sreSSLInd.getPersistentValue();
            // Only "y" (partial) or "f" (forced), in any case, count. A missing ssl_ind entry
            // means off; other persistence errors are rethrown unchecked.
            if ( sslInd.equalsIgnoreCase( "y" ) ||
                 sslInd.equalsIgnoreCase( "f" ) )
            {
                bVal = true;
            }
            else
            {
                bVal = false;
            }
        } catch (KeyNotFoundException knfe) {
            bVal = false;
        } catch (PersistenceException pe) {
            throw new RuntimeBbServiceException(pe);
        }
        return bVal;
    }

    /**
     * Checks if "Forced" SSL is turned on.
     */
    public static boolean isForcedSystemSSL() {
        boolean bVal;

        try {
            SystemRegistryEntry sreSSLInd =
                SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
            bVal = sreSSLInd.getPersistentValue().equalsIgnoreCase( "f" ) ? true : false;
        } catch (KeyNotFoundException knfe) {
            bVal = false;
        } catch (PersistenceException pe) {
            throw new RuntimeBbServiceException(pe);
        }

        return bVal;
    }
    /**
     * Checks to see if the system is configured to allow ssl login for admin functions
     * @return boolean - true if ssl is configured
     */
    public static boolean isAdminSSL() {
        boolean bVal;

        try {
            SystemRegistryEntry sreSSLAdminInd = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(
                                                    "ssl_admin_panel_ind");
            SystemRegistryEntry sreSSLInd =
                SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
            // true if SSL_IND = forced or (partial and ADMIN Panel)
            bVal = (( sreSSLInd.getPersistentValue().equalsIgnoreCase( "y" )
                 && sreSSLAdminInd.getValue().equalsIgnoreCase("y") ) ||
                   sreSSLInd.getPersistentValue().equalsIgnoreCase( "f" ) ) ? true : false;

        } catch (KeyNotFoundException knfe) {
            bVal = false;
        } catch (PersistenceException pe) {
            throw new RuntimeBbServiceException(pe);
        }
        return bVal;

    }

    /**
     * Checks if E-Commerce is configured.
     */
    private static boolean isECommerceConfigured() {
        boolean result = false;
        // Both registry flags are read only when the enterprise portal licence is available, and
        // they default to "N".
        if (LicenseComponent.ENTERPRISE_PORTAL.isAvailable()) {
            boolean paymentGatewayConfigured = DbUtil.ynToBoolean(SystemRegistryUtil.getRawString("payment_gateway_settings_configured",
                    "N"));
            boolean transactionSystemConfigured = DbUtil.ynToBoolean(SystemRegistryUtil.getRawString("ecommerce_settings_configured",
                    "N"));
            result = paymentGatewayConfigured || transactionSystemConfigured;
        }
        return result;
    }

    /**
     * Stores the current content file URL in the global user session
     * @param request - HttpServletRequest to convert to string
     * @throws PersistenceException  - thrown if save fails
     */
    public static void setContentUrlForToc(HttpServletRequest request) throws PersistenceException {

        StringBuffer path = request.getRequestURL();

        String query = request.getQueryString();

        if (null != query )
            path.append("?" + query);

        setContentUrlForToc(path.toString(), request);

    }

    /**
     * Stores the current content file URL in the global user session
     * @param path - full path to store
     * @param request - HttpServletRequest
     * @throws PersistenceException  - thrown if save fails
     */
    public static void setContentUrlForToc(String path, HttpServletRequest request) throws PersistenceException {
        BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
        BbSession bbSession = sessionService.getSession(request);

        // The path is stored under a global session key, overwriting any earlier location.
        bbSession.setGlobalKey(SESSION_IND_LOC_KEY, path);
    }

    /**
     * Handles encoding the url for a content file, injecting the session stub
     * when the file type requires it
     * @param request - The current request
     * @param strUrl - The url to escape
     *
     * @return String - The escaped url
     */
    public static String escapeContentFileUrl(HttpServletRequest request, String strUrl) {
        // Localize the error message
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle bundle = bundleMgr.getBundle( "java_utils" );

        final String content_error = bundle.getString( "content.error" );

        String prefix = "";

        // Only URLs containing "/courses" are accepted; anything else fails with the localized
        // content error.
        int iCourses = strUrl.indexOf("/courses");
        if(iCourses < 0) {
            throw new RuntimeException(content_error);
        }

        // Lets strip off the query string at this point if it exists.  We need the extension
        int iQuery = strUrl.indexOf("?");
        String tmpUrl = strUrl;
        // The query string is cut off only to find the extension; strUrl, with its query, is still
        // what gets rebuilt below.
        if(iQuery > 0) {
            tmpUrl = tmpUrl.substring(0, iQuery);
        }

        // We need to do the same for a reference location (ie. #topic)
        int iRef = tmpUrl.indexOf("#");
        if(iRef > 0) {
            tmpUrl = tmpUrl.substring(0, iRef);
        }

        // Let's grab the extension
        String ext = "";
        // The extension is taken after the last '.' anywhere in the remaining URL, so a dot in a
        // directory name with an extensionless file yields that directory's suffix.
        int iExt = tmpUrl.lastIndexOf(".");
        if(iExt > 0) {
            ext = tmpUrl.substring(iExt + 1);
        }

        // If no extension or it wasn't a valid file extension then lets get the session stub and inject it
        if(!ext.equalsIgnoreCase("gif")&& !ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("jpeg")
           && !ext.equalsIgnoreCase("png") && !ext.equalsIgnoreCase("htm") && !ext.equalsIgnoreCase("html")
           && !ext.equalsIgnoreCase("zip") && !ext.equalsIgnoreCase("tar") && !ext.equalsIgnoreCase("tz")
           && !ext.equalsIgnoreCase("gzip") && !ext.equalsIgnoreCase("gz")) {
            prefix = getSessionStub(request);
        }

        String rootUrl = "";
        String pathUrl = strUrl; // use strUrl instead of tmpUrl to keep query string
        if(iCourses >= 0) {
            rootUrl = strUrl.substring(0, iCourses);
            pathUrl = strUrl.substring(iCourses);
        }

        // Add the @@/sessionid to the url

        String newUrl = rootUrl + prefix + pathUrl;
        // Backslashes are turned into slashes before escaping, so Windows-style paths get their
        // last segment treated as the file name.
        newUrl = newUrl.replace('\\', '/');
        return escapeRequestFileName(newUrl);
    }

    /**
     * Encodes a path segment of the URL. Any "#" character is replaced with "_",
     * and any slash (/) character is also encoded.
     * @param param The input string.
     * @return The encoded input.
     */
    public static String encodeUrl(String param) {
        // '#' is replaced with '_' rather than encoded, so decodeUrl cannot restore it.
        param = StringUtil.replace(param, "#", "_");
        return URLUTF8Encoder.encode(param, URLUTF8Encoder.Option.ALTERNATE_SPACE);
    }
    
    /**
     * Encodes a path segment of the URL. Any "#" character is replaced with "_".
     * Slashes are left unencoded, keeping filename components separated.
     * @param param The input string.
     * @return The encoded input.
     */
    public static String encodePathSafeUrl(String param) {
        // Slashes survive, so a multi-segment path stays navigable after encoding.
        param = StringUtil.replace(param, "#", "_");
        return URLUTF8Encoder.encode(param, URLUTF8Encoder.Option.ALTERNATE_SPACE, URLUTF8Encoder.Option.SKIP_SLASH);
    }

    /**
     * Decode a param which was encoded using UrlUtil.encodeUrl().
     * @param param The input string.
     * @return The decoded input.
     */
    public static String decodeUrl(String param) {
        return URLUTF8Encoder.decode(param);
    }

    /**
     * Builds a URI safe request file name for the given url.
     * @param url The url to encode.
     */
    private static String escapeRequestFileName(final String url) {
        String queryString = "";
        String preFile = "";
        String fileName = "";

        // Build the query string portion of the url
        int pos = url.lastIndexOf("?");
        if ( pos >= 0 ) {
            queryString = url.substring( pos );
        } else {
            pos = url.length();
        }

        // Build the file name portion of the url
        int slashPos = url.lastIndexOf("/");
        if ( slashPos >= 0 && slashPos < pos) {
            preFile = url.substring(0, slashPos+1);
            fileName = url.substring(slashPos+1, pos);
        } else {
            preFile = url.substring(0, pos);
        }

        // Encode everything except the slash
        fileName = encodePathSafeUrl( fileName );

        StringBuilder encodedUrl = new StringBuilder();
        encodedUrl.append(preFile);
        encodedUrl.append(fileName);
        encodedUrl.append(queryString);

        return encodedUrl.toString();
    }

    /**
     * Returns the embedded session stub for the given http request
     * @param request   HttpServletRequest to convert to string
     */
    public static String getSessionStub(HttpServletRequest request) {
        BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
        BbSession bbSession = sessionService.getSession(request);
        String md5 = bbSession.getBbSessionIdMd5();
        // The stub has its own leading slash, so it is inserted directly before a path that starts
        // with '/'.
        String sessionStub = "/@@/" + md5;
        return sessionStub;
    }

    /**
     * Calculates full ssl url based on the system setting of ssl
     * @param relativePath - The relative path to generate the url from
     * @return String - The full url
     */
    public static String calculateFullUrl(String relativePath) {
        return calculateFullUrl(relativePath, false);
    }

    /**
     * Combines the given url components into a url. If isRelative is
     * false then the url returned will start with a '/' character.
     * @param isRelative true if the url should be relative.
     * @param components The url components to combine.
     * @return String - Returns the combined components or null if no components present.
     */
    public static String combineUrlComponents(boolean isRelative, String... components) {
        // Null or no components give null. A component made only of slashes or empty is skipped.
        // For (false, "/a/", "", "b/") the result is "/a/b", and all-empty components give "/" or
        // "".
        if (components == null || components.length == 0)
            return null;

        final StringBuilder url = new StringBuilder();

        if (!isRelative)
            url.append("/");

        boolean flag = false;

        for (String component : components) {
            component = stripUrlSlashes(component);

            if (!StringUtil.isEmpty(component)) {
                if (flag) {
                    url.append( "/" );
                }

                url.append( component );

                flag = true;
            }
        }

        return url.toString();
    }

    /**
     * Remove leading and trailing slashes from a url component
     * @param val Value to be processed
     * @return Value processed
     */
    private static String stripUrlSlashes( final String val ) {
        String strippedUrl = val;
        
        // Every leading and trailing slash is removed, not just one: "//a//" becomes "a".
        while ( strippedUrl.startsWith("/") ) {
            strippedUrl = strippedUrl.substring(1);
        }
        while ( strippedUrl.endsWith("/") ) {
            strippedUrl = strippedUrl.substring(0, strippedUrl.length() - 1);
        }
        return strippedUrl;
    }

    /**
     * Calculates full ssl url based on the system setting of ssl
     * @param relativePath - The relative path to generate the url from
     * @param hostName - The host name to use
     * @return String - The full url
     */
    public static String calculateFullUrl(String relativePath, String hostName) {

        // Only forced SSL makes this URL secure; partial SSL still yields http. This overload
        // never escapes the file name.
        boolean inSecure = isForcedSystemSSL();

        return calculateFullUrl(hostName, inSecure, relativePath, false);
    }

    /**
     * Calculates a full ssl url based on the system setting of ssl
     * @param relativePath - The relative path to generate the url from
     * @param escapeFilename - true if the filename should be escaped
     * @return String - The full url
     */
    public static String calculateFullUrl(String relativePath, boolean escapeFilename) {
        boolean inSecure = isForcedSystemSSL();

        return calculateFullUrl(null, inSecure, relativePath, escapeFilename);
    }

    /**
     * Calculates a full url using the host from the request.
     * @param request The request to be used
     * @param relativePath The relative path
     * @return The new url
     */
    public static String calculateFullUrl(HttpServletRequest request, String relativePath) {
        return calculateFullUrl(request, relativePath, true);
    }

    /**
     * Calculates a full url using the host from the request.
     * @param request The request to be used
     * @param relativePath The relative path
     * @param escapeFileName true if the filename should be escaped
     * @return The new url
     */
    public static String calculateFullUrl(HttpServletRequest request, String relativePath, boolean escapeFileName) {
        // The request's secure flag or forced system SSL selects https; the host comes from the
        // request's server name.
        return calculateFullUrl(request.getServerName(), request.isSecure() || UrlUtil.isForcedSystemSSL(), relativePath, escapeFileName);
    }

    /**
     * This method splits a query string from a url into a map. e.g.
     * Given the url http://127.0.0.1:8081/webapps/discussionboard/do/forum?action=process_confirm&course_id=_2_1&forum_id=_3_1
     * it will return a Map of key,values
     * <pre>
     *  action - process_confirm
     *  course_id - _2_1
     *  forum_id  - _3_1
     * </pre>
     *
     * @param fullUrl
     */
    public static Map<String, String> queryStringToMap(String fullUrl) {
        Map<String, String> queryStringMap = new HashMap<String, String>();

        // Everything after the first '?' is the query string; a URL without '?' gives an empty
        // map.
        int indexOfQuestionMark = fullUrl.indexOf("?");

        if (indexOfQuestionMark == -1) {
            return queryStringMap; // empty map as the url doesn't have a query string
        }

        String queryStringOnly = fullUrl.substring(indexOfQuestionMark + 1);

        String[] keyValuePairs = queryStringOnly.split("&");

        if (keyValuePairs != null) {
            for (String keyValuePair : keyValuePairs) {
                // Unlike getParameterMapping, this splits on every '=' and keeps only the first
                // two pieces, so "a=b=c" maps a to "b". "a=" yields a single piece and is dropped,
                // and a repeated key keeps its last value.
                String[] keyAndValue = keyValuePair.split("=");

                if (keyAndValue.length >= 2) {
                    String key   = keyAndValue[0];
                    String value = keyAndValue[1];

                    queryStringMap.put(key, value);
                }
            }
        }

        return queryStringMap;
    }

    /**
     * If input is null or empty string then input is returned;  otherwise, it is returned as
     * normalized by java.net.URI, unless it cannot be parsed as a URI, in which case
     * defaultOutput is returned.
     * @param input url as string
     * @param defaultOutput value to return if input is not a valid URI; null is possible value to return
     * @return String url or defaultOutput
     */
    public static final String sanitizeUrl(String input, String defaultOutput){

        // Null and "" pass through unchanged. Otherwise the URI's string form is returned, or
        // defaultOutput, which may be null, if parsing fails.
        if (StringUtil.isEmpty(input)) return input;
        URI u = getURI(input);
        if (u!=null)return u.toString();
        return defaultOutput;
    }

    public static final URI getURI(String input) {
        try
        {
            URI uriObject = new URI(input);

            return uriObject;
        } catch (URISyntaxException isxe) {
            // Unparseable input gives null rather than an exception.
            return null;
        }
    }

    /**
    * Returns a URL that can be used to access the contents of a file, wrapped in the
    * content wrapper and the portal frameset.
    * Files stored in the content collection (CS) are addressed by their WebDAV URI;
    * other files by their location under the course's web root directory.
    * If the web root cannot be retrieved then an exception will be thrown.
    *
    * @param request the request
    * @param course the course
    * @param content the content
    * @param cf the file content
    * @return a URL that can be used to access the file
    */
    public static String getContentFileUrl(final HttpServletRequest request, final Course course, final Content content, final ContentFile cf) {
        final String tabGroup = course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? Tab.TabType.community.name() : Tab.TabType.courses.name();
        String strURLToFile = "";
        if (cf.getStorageType() == AbstractContentFile.StorageType.CS) {
            final String name = cf.getName(); // this must contain the full path
            // For content-collection files, any text up to and including the last ':' is dropped
            // before the WebDAV lookup. The remaining relative path is passed on as it is. Only
            // names without a ':' are encoded here first.
            if (name.indexOf(":") >= 0) {
                // WebDAV needs a relative path
                strURLToFile = name.substring(name.lastIndexOf(":") + 1);
            }else{
                // The name is used as the path, so it must be encoded first.
                strURLToFile = encodePathSafeUrl(name);
            }
            strURLToFile = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getRelativeWebDAVURI(strURLToFile);
        }else{
            final FileSystemService fss = FileSystemServiceFactory.getInstance();
            final CourseContentFileManager cMgr = (CourseContentFileManager)fss.getFileManager(Content.DATA_TYPE);
            try{
                // Course-directory files are the web root for this course and content item
                // followed by the raw file name. escapeContentFileUrl below then injects the
                // session stub where needed and encodes the file name.
                strURLToFile = cMgr.getWebRootDirectory(Id.generateId(Course.DATA_TYPE, content.getCourseId().toExternalString()), content.getId()) + cf.getName();
            }catch(final Exception exc){
                throw new NestedRuntimeException("Could not retrieve web root", exc);
            }
            // Encode the file name to replace invalid characters
            strURLToFile = escapeContentFileUrl(request, strURLToFile);
        }

        strURLToFile = String.format("/webapps/blackboard/content/contentWrapper.jsp?attachment=true&navItem=content&content_id=%s&course_id=%s&displayName=%s&href=%s",
            content.getId().getExternalString(), content.getCourseId().getExternalString(),
            URLUTF8Encoder.encode(cf.getLinkName()), UrlUtil.encodePathSafeUrl(strURLToFile));
        // The wrapper URL travels as the frameset's url parameter, so it is encoded again with
        // encodeUrl, which also encodes its slashes, '?', '&' and '='. Its href was already
        // encoded once with slashes kept, so the file path ends up encoded twice by the time the
        // frameset sees it.
        return String.format("/webapps/portal/frameset.jsp?tab_group=%s&url=%s", tabGroup, UrlUtil.encodeUrl(strURLToFile));
    }
}
