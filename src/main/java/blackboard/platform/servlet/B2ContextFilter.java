/*
 * Rewrites requests whose path has the form /webapps/<name>-bb_bb60... so they end in the
 * configured database identifier, then forwards them into the servlet context for that path. init
 * reads bbconfig.database.identifier once and sets _shouldFilter and _contextSuffix, which
 * doFilter reads on every request. For a match, rewriteServletPath builds the new path,
 * getServletContextFor finds the target context through the session's context, and getServletPath
 * keeps only the part after the suffix for the dispatcher. The request is logged before it is
 * forwarded. Example: with id "prod", "/webapps/foo-bb_bb60/x.jsp" becomes
 * "/webapps/foo-prod/x.jsp" and is dispatched as "/x.jsp".
 */
package blackboard.platform.servlet;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * B2 database-identifier Filter
 *
 * This Filter forwards HTTP requests for web applications with the
 * default "-bb_bb60" suffix to a context whose suffix is the configured
 * database identifier. Requests are only forwarded when a database
 * identifier is set and differs from the default suffix.
 */
public class B2ContextFilter implements Filter
{
  public void init(FilterConfig filterConfig) throws ServletException
  {
    String id = 
      ConfigurationServiceFactory.getInstance().getBbProperty(
        "bbconfig.database.identifier", "");

    // An empty identifier, or the identifier "bb_bb60" (whose suffix equals the default), turns
    // the filter off entirely.
    _shouldFilter = 
      (StringUtil.notEmpty(id) && !B2_SUFFIX.equals("-" + id));
    
    // The suffix differs from B2_SUFFIX only when filtering is on; otherwise it keeps the default.
    _contextSuffix = 
      (_shouldFilter ? "-".concat(id) : B2_SUFFIX);

    _log = LogServiceFactory.getInstance();
  }

  public void destroy() {}

  public void doFilter(ServletRequest req, ServletResponse res, 
    FilterChain chain) throws IOException, ServletException
  {
    // Disabled filtering, non-HTTP requests and non-HTTP responses all pass through unchanged.
    if (!_shouldFilter
    || !(res instanceof HttpServletResponse)
    || !(req instanceof HttpServletRequest))
    {
      chain.doFilter(req, res);
      return;
    }

    HttpServletRequest request = (HttpServletRequest) req;
    HttpServletResponse response = (HttpServletResponse) res;

    String path = rewriteServletPath(request.getServletPath());

    if (null != path)
    {
      logRequestInfo(request, path);
      // A forward replaces the rest of the chain; the chain is never called for a rewritten
      // request.
      getRequestDispatcher(request, path).forward(request, response);
    }
    else
    {
      chain.doFilter(req, res);
    }
  }

  String rewriteServletPath(String servletPath)
  {
    if (null == servletPath)
    {
      return null;
    }
    
    Matcher m = MATCH_PATTERN.matcher(servletPath);
    // matches() needs the whole path to match, with the suffix directly after the first segment's
    // name under /webapps/; anything may follow, so "/webapps/foo-bb_bb60x" also matches.
    if (!m.matches())
    {
      return null;
    }

    // Only the first occurrence is swapped, and the pattern guarantees that occurrence lies in the
    // application segment.
    return StringUtil.replaceFirst(servletPath, B2_SUFFIX, _contextSuffix);
  }

  private RequestDispatcher getRequestDispatcher(
    HttpServletRequest request, String path)
  {
    ServletContext context = getServletContextFor(request, path);
    return context.getRequestDispatcher(getServletPath(path));
  }

  private ServletContext getServletContextFor(
      HttpServletRequest request, String path)
  {
    // getSession() creates a session when the request has none, so forwarding can start a session.
    return request.getSession().getServletContext().getContext(path);
  }

  String getServletPath(String path)
  {
    // The assert runs only when assertions are enabled; the branch below still returns null when
    // the suffix is absent.
    assert path.contains(_contextSuffix);
    
    if (path.contains(_contextSuffix))
    {
      // Keeps everything after the suffix: "/webapps/foo-prod/x.jsp" gives "/x.jsp".
      return path.substring(
        path.indexOf(_contextSuffix) + _contextSuffix.length());
    }
    else
    {
      return null;
    }
  }

  private void logRequestInfo(HttpServletRequest request, String path)
  {
    StringBuilder buf = new StringBuilder();
    appendBuf(buf, "=========================================================================");
    appendBuf(buf, "");
    appendBuf(buf, "url:     " + request.getRequestURL());
    appendBuf(buf, "uri:     " + request.getRequestURI());
    appendBuf(buf, "servlet: " + request.getServletPath());
    appendBuf(buf, "query:   " + request.getQueryString());
    appendBuf(buf, "context: " + request.getContextPath());
    appendBuf(buf, "info:    " + request.getPathInfo());
    appendBuf(buf, "local:   " + request.getLocalName());

    // getCookies returns null, not an empty array, when the request carries no cookies.
    if (null != request.getCookies())
    {
      appendBuf(buf, "");
      appendBuf(buf, "cookies:");
      for (Cookie cookie : request.getCookies())
      {
        // Cookie values may hold session tokens, so they are not logged
        appendBuf(buf, "         "
          + cookie.getName() + "=" + "***" + " ("
          + "domain: " + cookie.getDomain() + ", "
          + "path: " + cookie.getPath() + ")");
      }
    }

    // The target context is looked up again here only to log its display name.
    ServletContext context = getServletContextFor(request, path);
    appendBuf(buf, "");
    appendBuf(buf, "suffix:  " + _contextSuffix);
    appendBuf(buf, "");
    appendBuf(buf, "     " + request.getServletPath());
    appendBuf(buf, " --> " + path + " [\"" + context.getServletContextName() + "\"]");
    appendBuf(buf, "");

    _log.logInfo(buf.toString());
  }

  private void appendBuf(StringBuilder buf, String text)
  {
    // Lines end with the platform's line separator, so the logged block keeps its line layout.
    buf.append(text + PlatformUtil.EOL());
  }

  private Log _log;
  /**
   * _shouldFilter and _contextSuffix are written only in init and read on every request.
   */
  boolean _shouldFilter;
  String _contextSuffix;
  
  static final String B2_SUFFIX = "-bb_bb60";
  /**
   * The literal in this pattern must stay equal to B2_SUFFIX, because the replacement in
   * rewriteServletPath uses the constant.
   */
  static final Pattern MATCH_PATTERN = Pattern.compile("^/webapps/[^/]+(-bb_bb60).*");
}
