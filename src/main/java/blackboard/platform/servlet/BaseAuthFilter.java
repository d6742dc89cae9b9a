/*
 * Provides an abstract filter that authorizes a request by mapping its URI to a DataType and
 * asking the AuthHandler stored for that type in _authMap. Subclasses supply requiresAuthorization
 * and getDataType. Requests that are already marked done or are not relevant to this filter pass
 * straight through, and an empty URI gets a 403. A request that needs authorization and fails gets
 * a 403 if a user is logged in, or a login redirect otherwise. A request that passes is marked
 * with a request attribute, so any later BaseAuthFilter in the same chain lets it through. Any
 * exception, including one thrown by the rest of the chain, is rethrown wrapped in
 * NestedRuntimeException.
 */
package blackboard.platform.servlet;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.DataType;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.HttpAuthUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseAuthFilter implements Filter
{
    /**
     * This request attribute is shared by every subclass, so one successful check covers all auth
     * filters later in the chain.
     */
    private static final String AUTH_FILTER_AUTHORIZATION_DONE =
            "auth.filter.authorization_done";

    /**
     * Key under which the normalised request URI is stored in the current context before the
     * handler lookup.
     */
    public static final String REQUEST_URI = "request.uri";

    protected Map<DataType, AuthHandler> _authMap;

    public void init(FilterConfig config) throws ServletException
    {
        // init creates a new empty map; a type with no handler in the map is always denied by
        // isAuthorized.
        _authMap = new HashMap<DataType, AuthHandler>();
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest sRequest, ServletResponse sResponse,
                         FilterChain chain) throws IOException,
            ServletException
    {
        HttpServletRequest request = (HttpServletRequest) sRequest;
        HttpServletResponse response = (HttpServletResponse) sResponse;

        // Requests that pass through here are not marked, so a later auth filter still checks
        // them.
        if (isRequestAlreadyAuthenticated(request) || !isRelevantForThisFilter(request))
        {
            chain.doFilter(request, response);
            return;
        }

        try
        {
            String uri = request.getRequestURI();
            if (uri == null || uri.length() == 0)
            {
                LogServiceFactory.getInstance().logDebug("BaseAuthFilter: Request is empty.");
                response.sendError(403);
                return;
            }

            // Requests that do not require authorization skip the check but are still marked as
            // done below.
            if((requiresAuthorization(request)) && (!passesSecurity(request)))
            {
                LogServiceFactory.getInstance().logDebug("BaseAuthFilter: User does not have authorization.");
                // A logged-in user is refused outright; an anonymous user is sent to log in
                // instead.
                if(HttpAuthUtil.getCurrentUser()!=null)
                {
                   response.sendError(HttpServletResponse.SC_FORBIDDEN);
                   return;
                }
                else
                {
                   HttpAuthUtil.sendLoginRedirect(request,response); 
                }
                // Returns after the redirect so the protected resource is never reached.
                return;
            }

            // The mark is set only after the request has passed or been exempt, and before the
            // chain continues.
            ignoreOtherAuthFilter(sRequest);
            chain.doFilter(request, response);
        }
        catch (Exception e)
        {
            // The wrap also catches IOException and ServletException from the chain, so callers
            // see them as runtime exceptions.
            throw new NestedRuntimeException(e);
        }
    }

    protected boolean isRelevantForThisFilter(HttpServletRequest request)
    {
    	return true;
    }

    protected abstract boolean requiresAuthorization(HttpServletRequest servletRequest);

    protected boolean isRequestAlreadyAuthenticated(ServletRequest request)
    {
        return request.getAttribute(AUTH_FILTER_AUTHORIZATION_DONE) != null;
    }

    protected void ignoreOtherAuthFilter(ServletRequest request)
    {
        request.setAttribute(AUTH_FILTER_AUTHORIZATION_DONE, Boolean.TRUE);
    }

    private boolean passesSecurity(HttpServletRequest request)
    {
        // Only POST, GET and HEAD requests can pass
        String method = request.getMethod();
        // Methods such as PUT or OPTIONS are refused here even for public resources.
        if (!"post".equalsIgnoreCase(method) && !"get".equalsIgnoreCase(method) && !"head".equalsIgnoreCase(method) )
        {
            return false;
        }

        // && binds tighter than ||, so this means public OR (authenticated AND authorized); the
        // handler is consulted only for authenticated sessions.
        return isPublic(request) || isAuthenticated(request) && isAuthorized(request, request.getRequestURI());
    }

    protected boolean isPublic(HttpServletRequest request)
    {
        return false;
    }

    protected boolean isAuthenticated(HttpServletRequest request)
    {
        BbSession session =
                BbSessionManagerServiceFactory.getInstance().getSession(request);
        return session.isAuthenticated();
    }

    protected abstract DataType getDataType(String requestUri);

    public boolean isAuthorized(HttpServletRequest req,String requestUri)
    {
        try
        {
            // Session data embedded in the URL is stripped first, so getDataType sees the plain
            // path.
            requestUri = UrlUtil.unformatEmbeddedSessionUrl(requestUri);
            ContextManagerFactory.getInstance().getContext()
                    .setAttribute(REQUEST_URI, requestUri);
            DataType dType = getDataType(requestUri);
            AuthHandler aHandler = _authMap.get(dType);
            if (aHandler == null)
            {
                LogServiceFactory.getInstance().logDebug(
                        "Handler not found for:" + dType);
                // An unmapped data type is denied rather than allowed.
                return false;
            }
            return aHandler.isAuthorized();

        }
        catch (Exception exc)
        {
            // Any failure during the lookup or the handler call ends in a denial, not an error.
            LogServiceFactory.getInstance().logError(
                    "authorization check failed", exc);

        }
        return false;
    }

}
