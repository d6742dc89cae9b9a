package blackboard.platform.servlet;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.CookieUtil;
import blackboard.util.FileUtil;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Takes care of session cookie maintenance and cache-control headers for each
 * request, and sets up the per-request context needed further down the pipeline.
 */
public class RequestSessionFilter implements Filter
{

    /**
     * The name used for the session ID cookie.
     */	
	private final static String SESSION_COOKIE = "session_id";

	/**
	 * This is the cookie name for the session id meant for HTTPS; cookies built with it carry the
	 * Secure flag.
	 */
	private final static String SECURED_SESSION_COOKIE = "s_session_id";
	
	/**
	 * The name used for an attribute on the HttpServletRequest when setting counting the nested request for a
	 * particular request.  This is done as the same filter may be invoked multiple times
	 */
	private final static String REQUEST_NESTING_COUNT = "RequestSessionFilter.nestingCount";

	public static final String COOKIE_HEADER = "cookie";
	
	/**
	 * The timeout for cookies used together with the content management
	 * system content handlers. Value is equal to 5475 days.
	 */
	public static final int LONG_COOKIE_TIMEOUT = 473040000;
	
	/**
	 * The name used for the user primary key which is associated with the
	 * request. This value is used for logging.
	 */
	private final static String LOG_USER_PK1 = "user-pk1";

	/**
	 * The name of the response header that will hold product information
	 */
	public static final String PRODUCT_HEADER = "X-Blackboard-product";
	
	private static final String APP_MACHINE_NAME = "X-Blackboard-appserver";
	
	/**
	 * Key into the registry table for the Blackboard software title
	 */
	public static final String SOFTWARE_TITLE_KEY = "software_title";

	/**
	 * Key into the registry table for the Blackboard software version
	 */
	public static final String RELEASE_NUMBER_KEY = "release_number";

	/**
	 * This value is used until init reads the configured setting.
	 */
	private CacheState _cacheSetting = CacheState.SSL;
	
	// Extensions for which cache-control headers are set explicitly.
	private static Set<String> _cacheableExtensions = null;
	
	// Images that get special case logic
	private static Set<String> _imagesToCache = null;

	/**
	 * The configured cache-control policy.
	 */
	public enum CacheState
	{
		Off,
		Explicit,
		SSL,
		Always;
		
		/**
		 * Matching is case-insensitive; null or any unknown text yields SSL.
		 */
		public static CacheState getCacheState(String setting)
		{
			// Default is SSL
			if ("off".equalsIgnoreCase(setting))
				return CacheState.Off;
			else if ("explicit".equalsIgnoreCase(setting))
				return CacheState.Explicit;
			else if ("ssl".equalsIgnoreCase(setting))
				return CacheState.SSL;
			else if ("always".equalsIgnoreCase(setting)) 
				return CacheState.Always;
			else
			{
                LogServiceFactory.getInstance().logDebug("Invalid value [" + setting + "] provided for cache setting.");
                return CacheState.SSL;
			}
		}
	}

	private static Set<String> _noContextNeeded = null;
	
	static {
	    // Look for the list of images that need special handling.
        try
        {
            _imagesToCache = FileUtil.readEntriesFromFile("config/internal/images-to-cache.txt", true);
        }
        catch (IOException ioe)
        {
            LogServiceFactory.getInstance().logFatal("Filter initialization failed reading images to cache", ioe);
            _imagesToCache = new HashSet<String>();
        }

        // Read the list of extensions for which cache-control headers will be set.
        try
        {
            _cacheableExtensions = FileUtil.readEntriesFromFile("config/internal/http-cacheable-extensions.txt", false);
        }
        catch (IOException ioe)
        {
            LogServiceFactory.getInstance().logFatal("Filter initialization failed reading extensions to exclude.", ioe);
            // This is the fallback when the list file cannot be read: only these four image
            // extensions get explicit caching.
            _cacheableExtensions = new HashSet<String>();
            
            _cacheableExtensions.add("gif");
            _cacheableExtensions.add("jpg");
            _cacheableExtensions.add("jpeg");
            _cacheableExtensions.add("png");
        }
	
        // The set is created before the lookup, so a failure, including a null from listFiles,
        // leaves it empty rather than null.
        _noContextNeeded = new HashSet<String>();
        
        try
        {
            File docsDir = FileSystemServiceFactory.getInstance().getDocsDirectory();
            for (File docFile : docsDir.listFiles())
            {
                if (docFile.isDirectory())
                    _noContextNeeded.add("/" + docFile.getName());
            }
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("could not log the full list of folders for which context init can be avoided");
        }	    
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        // just let it through if it's not HTTP related...
        if (!(res instanceof HttpServletResponse) || !(req instanceof HttpServletRequest))
        {
            // Non-HTTP traffic skips the nesting count and context cleanup entirely.
            chain.doFilter(req, res);
        }
        else
        {
            try
            {
                HttpServletRequest request = (HttpServletRequest)req;
                HttpServletResponse response = (HttpServletResponse)res;
                
                // before anything, check to see if this is a recursive call, and increment the count if so
                incrementRequestNestingCount(request);
                
                String uri = request.getRequestURI();
        
                // The steps below run in a fixed order, and each can overwrite the last. The
                // configured state comes first, then HTTPS forces Always, then the extension:
                // Explicit if listed, Off over HTTP if not. Last, content system URLs over HTTP
                // force Off. For example, /a/logo.png over HTTPS ends as Explicit, /a/page.jsp
                // over HTTP ends as Off, and an extensionless URI over HTTP keeps the configured
                // state.
                CacheState doCacheSet = _cacheSetting;
        
                // Secure requests leave the cache headers alone.
                if (request.isSecure())
                    doCacheSet = CacheState.Always;
        
                // Figure out if the extension is cacheable.
                int nIdx = uri.lastIndexOf('.');
                // A dot at index 0 is ignored. The text after the last dot anywhere in the URI is
                // taken, so a dot in a directory name gives an extension containing slashes, which
                // matches no list entry.
                if ( nIdx > 0 )
                {
                    String strExt = uri.substring(nIdx + 1);
        
                    if (isCacheable(strExt))
                        doCacheSet = CacheState.Explicit;
                    else
                    {
                        if (!request.isSecure())
                            doCacheSet = CacheState.Off;
                    }
                }
        
                // Content system URLs are not cached over plain HTTP.
                if (isContentSystemUrl(request) && !request.isSecure())
                    doCacheSet = CacheState.Off;
        
                //
                // What we do:
                //              bCacheOverride and header call
                // CacheState.Always : true and nothing
                // CacheState.Off : false and RequestUtil.setNoCache(hres)
                // CacheState.Explicit : true and RequestUtil.setCache(hres)
                //
                boolean bCacheOverride = false;
        
                switch ( doCacheSet )
                {
                    case Always:
                        bCacheOverride = true;
                        break;
                    case Off:
                        RequestUtil.setNoCache((HttpServletResponse)response);
                        bCacheOverride = false;
                        break;
                    case Explicit:
                        RequestUtil.setCache((HttpServletResponse)response);
                        bCacheOverride = true;
                        break;
                    // SSL lands here, so no header is set and bCacheOverride stays false.
                    default:
                        bCacheOverride = false;
                        break;
                }
                //
                // The Content System has its own rules for formulating the
                // cache control headers.
                if (isContentSystemUrl(request))
                    bCacheOverride = true;
                
                // Requests under a top-level docs directory skip context setup and all of the
                // cookie and header handling in handleRequest.
                if (contextInitNeeded(uri))
                    handleRequest(request, response, chain, bCacheOverride);
                else
                    chain.doFilter(request, response);
            }
            finally
            {
                // after nested processing, reduce the nesting count and when we reach 0, tell the context manager to cleanup
                long count = decrementRequestNestingCount((HttpServletRequest)req);
                // Only the outermost pass through this filter purges the thread's context.
                // Forwards and includes that re-enter the filter with the same request only raise
                // and lower the count, so an inner pass cannot clear a context the outer pass
                // still uses.
                if (count == 0)
                {
                    try
                    {
                        // finally, let the context manager know that the context on this thread can be reclaimed
                        cleanupRequest((HttpServletRequest)req);
                    }
                    catch (Exception e)
                    {
                        LogServiceFactory.getInstance().logError("Exception while cleaning up request", e);
                    }
                }                
                    
            }
        }
    }
	
    /**
     * Counts how many times this request is currently inside this filter. The count lives on the
     * request as a Long, so it follows the request through forwards and includes.
     */
    private long incrementRequestNestingCount(HttpServletRequest request)
    {
        Long count = (Long)request.getAttribute(REQUEST_NESTING_COUNT);
        count = (count == null ? 1 : count.longValue() + 1);
        request.setAttribute(REQUEST_NESTING_COUNT, count);
        
        return count;
    }
    
    private long decrementRequestNestingCount(HttpServletRequest request)
    {
        Long count = (Long)request.getAttribute(REQUEST_NESTING_COUNT);
        // A missing attribute yields 0 rather than -1, which still triggers cleanup in doFilter.
        count = (count == null ? 0 : count.longValue() - 1) ;
        request.setAttribute(REQUEST_NESTING_COUNT, count);
        
        return count;
    }

    private void cleanupRequest(HttpServletRequest request)
    {
        // nesting is complete, so reset the context if there is one 
        ContextManagerFactory.getInstance().purgeContext();
    }
    /**
     * This is a plain prefix match with no trailing slash, so "/images" also matches "/imagesx".
     * An empty set means every request gets a context.
     */
    private boolean contextInitNeeded(String uri)
    {
        boolean ret = true;
        
        for (String contextPath : _noContextNeeded)
        {
            if (uri.startsWith(contextPath))
                ret = false;
        }
        
        return ret;
    }
    
    /*
     * Determines whether the requested uri is an image that gets special
     * caching rules, either by path prefix or by the configured list of images.
     */
    public static boolean uriIsCacheableImage(String uri)
    {
        if (uri.startsWith("/images/ci/cnavbtns"))
            return true;
        
        // The list needs an exact match, while the cnavbtns prefix matches any deeper path.
        return false || _imagesToCache.contains(uri);
    }

    // Added logging data from the ContextManager
    private void updateRequestForLogging(HttpServletRequest hreq)
    {
        ContextManager cm = ContextManagerFactory.getInstance();
        Context ctx = cm.getContext();
        hreq.setAttribute(LOG_USER_PK1, ctx.getUserId().toExternalString());
    }
    
	private void handleRequest(HttpServletRequest hreq, HttpServletResponse hres, FilterChain chain, boolean bCacheOverride)
				throws IOException, ServletException
	{
	    // This must run before anything reads parameters, because the servlet API ignores the
	    // encoding once the body has been parsed.
	    if ( hreq.getCharacterEncoding() == null )
        {
            hreq.setCharacterEncoding("UTF-8");
        }

		// Any exception here is only logged at debug level. The finally block still passes the
		// request on exactly once, so a failure in header, logging or registry work skips the
		// remaining cookie and cache handling but never blocks the request.
		try
		{
		    // Make the context and the response available to code further down the pipeline.
		    Context ctx = ContextManagerFactory.getInstance().setContext(hreq);
		    hreq.setAttribute("bbContext", ctx);
	    	ctx.setAttribute("http.response", hres);

			// Set Custom Response Headers if required.
		    setCustomHeader(hres);
		   
			// Record the user of this request for logging.
			updateRequestForLogging(hreq);
		
			//
			// Get existing session ids. If there are none, the cache
			// headers are left as they are.
			//
            Map<String, String> cookieValues = getSessionCookies(hreq);
			// With no session id from cookies or the URI, neither cookies nor cache headers are
			// touched here.
			if ( !cookieValues.isEmpty() )
			{	
				// Get the path and extension of the current URL. Depending on its
				// extension, we will set the cache control to CACHE or to NO_CACHE.
				boolean bSetCookie = true;
                String strPath = hreq.getRequestURI();
				if ( strPath != null )
				{
					//
					// Tread carefully. We handle static as static but delegate
					// to NO_CACHE by default. Beware any pattern of type *.foo
					//
					int nIdx = strPath.lastIndexOf('.');
					if ( nIdx > 0 )
					{
						String strExt = strPath.substring(nIdx + 1);
						if ( isCacheable(strExt) )
							bSetCookie = false; // Must not change caching headers.
					}
					
					// Effectively disables the below code block.
					if( isContentSystemUrl(hreq) )
						bSetCookie = false;
				}
							
				// --------------------------------------------------------
				//
				// Conditionally establish persistent content system cookies
				// if configured in the system registry.
				//
                if( bSetCookie )
				{
                    // A registry failure disables all session cookie refresh for this response,
                    // and the else branch below then applies cache headers unless overridden.
                    try
                    {
                        addPersistentContentSystemCookies(hres, cookieValues);
                    }
                    catch (Exception e)
                    {
                        // on failure, skip setting the session cookies
                        bSetCookie = false;
                    }
				}
				// --------------------------------------------------------
				
				//
				// Determine if a session cookie is present.
				//
				if ( bSetCookie )
				{
				    // see if we have an unsecure session cookie
				    String sessionCookieValue = cookieValues.get(SESSION_COOKIE);
                    if ( StringUtil.notEmpty(sessionCookieValue) )
					{
                        Cookie sessionCookie = buildSessionCookie(sessionCookieValue, false);
						hres.addCookie(sessionCookie);
					}
                    
                    // see if we have a secured session cookie
                    String secureSessionCookieValue = cookieValues.get(SECURED_SESSION_COOKIE);
                    if ( StringUtil.notEmpty(secureSessionCookieValue) )
                    {
                        Cookie sessionCookie = buildSessionCookie(secureSessionCookieValue, true);
                        hres.addCookie(sessionCookie);
                    }

                    // Responses that set session cookies over plain HTTP are not cached.
                    if ( !hreq.isSecure() && !bCacheOverride )
                        RequestUtil.setNoCache((HttpServletResponse)hres);
                }
                else
                {
					// Set the caching rules according to the content (extension).
					if ( !bCacheOverride )
						RequestUtil.setCache((HttpServletResponse)hres);
                }
			}
		}
		catch (Exception exc)
		{
			LogServiceFactory.getInstance().logDebug("BbSessionValve.invoke()", exc);
		}
		finally
		{
			chain.doFilter(hreq, hres);
		}
	}
	
	/**
	 * Adds long-lived content system session cookies if the registry
	 * enables persistent content system cookies.
	 * 
	 * @param hres
	 * @param cookieValues
	 */
	private void addPersistentContentSystemCookies(HttpServletResponse hres, Map<String, String> cookieValues)
	    throws PersistenceException
	{
	    if (!usePersistentContentSystemCookies())
	        return;
	    
	    String sessionCookieValue = cookieValues.get(SESSION_COOKIE);
        if (StringUtil.notEmpty(sessionCookieValue))
        {
            Cookie sessionCookie = buildSessionCookie(sessionCookieValue, false);
            // These use the same cookie names as the session-only cookies at path "/", but are
            // scoped to /bbcswebdav and kept long, so the browser holds two copies with different
            // paths.
            sessionCookie.setPath("/bbcswebdav");
            // 473040000 s is 5475 days times 86400 s, which still fits in an int.
            sessionCookie.setMaxAge(LONG_COOKIE_TIMEOUT);
            hres.addCookie(sessionCookie);
        }
        
        String secureSessionCookieValue = cookieValues.get(SECURED_SESSION_COOKIE);
        if (StringUtil.notEmpty(secureSessionCookieValue))
        {
            Cookie sessionCookie = buildSessionCookie(secureSessionCookieValue, true);
            sessionCookie.setPath("/bbcswebdav");
            sessionCookie.setMaxAge(LONG_COOKIE_TIMEOUT);
            hres.addCookie(sessionCookie);
        }
	}
	
    /**
     * Returns a boolean that is set by the following registry table value: <br>
     * ... "bbcms_auth_use_persist_cookies" ...
     * Default value is false.
     * 
     * @return whether persistent content system cookies are enabled
     */
	private boolean usePersistentContentSystemCookies() throws PersistenceException
	{
      try
      {
          SystemRegistryEntryDbLoader regLoader = SystemRegistryEntryDbLoader.Default.getInstance();
          SystemRegistryEntry csCookieKey = regLoader.loadByKey("bbcms_auth_use_persist_cookies");
          // Boolean.valueOf is true only for "true" in any case; any other value, including null,
          // means false. Errors other than a missing key propagate as PersistenceException. The
          // registry is read again on every call.
          return Boolean.valueOf(csCookieKey.getValue());
      }
      catch (KeyNotFoundException knfe)
      {
          return false;
      }
	}
	
	/**
	 * 
	 * @return true if the current request goes to the Blackboard Content System.
	 */
	private boolean isContentSystemUrl(HttpServletRequest hreq)
	{
		// This checks the context path, not the URI, so the result depends on where the web
		// application is mounted.
		return hreq.getContextPath().startsWith("/bbcswebdav");
	}

	private boolean isCacheable(String ext)
	{
		// Without a valid file extension don't alter the default caching setting.
		if (ext == null || ext.trim().equals("") )
			return false;

		// List entries are compared against the trimmed, lowercased extension, so entries written
		// with capitals never match.
		ext = ext.trim().toLowerCase();
		
		return _cacheableExtensions.contains(ext);
	}

	/**
	 * Get the values for all active session cookies, falling back to a session
	 * id embedded in the request URI when there is no unsecure session cookie.
	 *
     * @param request The servlet request we are processing
	 * @return Map of the cookie values
	 */
    private Map<String, String> getSessionCookies(HttpServletRequest request)
 	{
        Map<String, String> resultCookies = new HashMap<String, String>();

        // get the older session cookie
        Cookie sessionCookie = getSessionCookie(request, false);
        if (null != sessionCookie)
            resultCookies.put(SESSION_COOKIE, sessionCookie.getValue());
        
        // get the secured session cookie
        Cookie secureSessionCookie = getSessionCookie(request, true);
        if (null != secureSessionCookie)
            resultCookies.put(SECURED_SESSION_COOKIE, secureSessionCookie.getValue());    

        // embedded session
        if (null == sessionCookie)
        {
            String embeddedSession = UrlUtil.getEmbeddedSessionId(request.getRequestURI());
            // This is consulted only when there is no usable unsecure cookie. Any '@' characters
            // are stripped from the id before use.
            embeddedSession = embeddedSession.replaceAll("@","");
            if (StringUtil.notEmpty(embeddedSession))
                resultCookies.put(SESSION_COOKIE, embeddedSession);
        }

        return resultCookies;
	}

    private void setCustomHeader(HttpServletResponse response)
    {
        // This is cached in a static field shared by all filter instances. On failure "-error-" is
        // cached and the lookup is not retried, while a null from configuration leaves it unset,
        // so it is looked up again on the next request.
        if (cacheMachineName == null)
        {
            try
            {
                cacheMachineName = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.fullhostname", null);
            }
            catch(Exception e)
            {
                LogServiceFactory.getInstance().logError("Failed to load machine name from configuration", e);
                cacheMachineName = "-error-";
            }
        }
        response.setHeader(APP_MACHINE_NAME, cacheMachineName);
        
        if (cacheProductString == null)
        {
            StringBuilder productString = new StringBuilder();
            try
            {
                SystemRegistryEntry softwareTitle = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(SOFTWARE_TITLE_KEY);
                productString.append(softwareTitle.getRawValue());
            }
            catch (Exception knfe)
            {
                LogServiceFactory.getInstance().logDebug("Couldn't get software_title from SystemRegistry!", knfe);
            }
    
            try
            {
                SystemRegistryEntry releaseNumber = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(RELEASE_NUMBER_KEY);
                productString.append(" " + releaseNumber.getRawValue());
            }
            catch (Exception knfe)
            {
                LogServiceFactory.getInstance().logDebug("Couldn't get release_number from SystemRegistry!", knfe);
            }
            
            // When both lookups fail nothing is cached, so the registry is tried again on every
            // request and the product header is left off. If only the release number loads, the
            // value starts with a space.
            if (productString.length() == 0)
                return;
            
            cacheProductString = productString.toString();
        }
                
        response.setHeader(PRODUCT_HEADER, cacheProductString);
    }
    
    private static String cacheProductString = null;
    private static String cacheMachineName = null;

    public void init(FilterConfig filterConfig)
    {
        // "INSECURE" is not a recognised state, so a missing property ends as SSL through
        // getCacheState's fallback.
        String setting = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.http.cachecontrol", "INSECURE");
        
        _cacheSetting = CacheState.getCacheState(setting);
    }

    public void destroy()
    {
        
    }

    public static Cookie getSessionCookie(HttpServletRequest request, boolean isSecure)
    {
        // declare variables
        String cookieName = isSecure ? SECURED_SESSION_COOKIE : SESSION_COOKIE;
        Set<Cookie> cookies = CookieUtil.getCookies(request, cookieName, false);

        // iterate over the cookies and get the first value longer than two characters
        for (Cookie cookie : cookies)
        {
            String value = cookie.getValue();
            // Values of two characters or fewer are skipped. The first longer one wins, and null
            // is returned when none qualifies.
            if ((null != value) && (value.length() > 2))
                return cookie;
        }

        // return result
        return null;
    }


    public static Cookie buildSessionCookie(String sessionId, boolean isSecure)
    {
        // declare variables
        String cookieName = isSecure ? SECURED_SESSION_COOKIE : SESSION_COOKIE;

        // build the session cookie
        Cookie sessionCookie = new Cookie(cookieName, sessionId);
        sessionCookie.setPath("/");
        // A negative max age keeps the cookie for the browser session only.
        sessionCookie.setMaxAge(-1);
        // Only the s_session_id cookie gets the Secure flag.
        if (isSecure)
            sessionCookie.setSecure(true);

        // return cookie
        return sessionCookie;
    }
    
}
