package blackboard.platform.session;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A set of utilities for running with cookies.
 *
 *
 */
public class CookieUtil
{
  public static final String TOMCAT_SESSION_COOKIE_NAME = "JSESSIONID";

  /**
   * Remove named cookie(s) from the response.
   *
   * @param req current request
   * @param res response to regive the cookie, with an expiry of 0.
   * @param cookieName
   */
  public static void removeCookie(HttpServletRequest req, HttpServletResponse res, String cookieName)
  {
    // Names are matched case-sensitively, so a cookie differing only in case is left in place.
    final Set<Cookie> cookies = getCookies(req, cookieName, true);

    for (Cookie ck : cookies)
    {
      // The new cookie keeps name, path and domain, since the browser only replaces a cookie whose
      // name, path and domain all match.
      Cookie resetCookie = new Cookie(ck.getName(), "");
      String path = ck.getPath();
      // set the path
      if (path == null || path.length() == 0)
      {
        // An empty path is sent as "/" because the request cookie usually carries no path.
        path = "/";
      }
      resetCookie.setPath(path);
      String domain = ck.getDomain();
      // set the domain if it existed
      if (domain != null && domain.length() > 0)
      {
        resetCookie.setDomain(domain);
      }
      // this is the point of the method.
      resetCookie.setMaxAge(0);
      res.addCookie(resetCookie);
    }
  }


  /**
   * Test if the indicated cookie properties are present in the request. Resolution of
   * an actual cookie set if first done by name, then values.
   *
   * A null name or value is rejected with an IllegalArgumentException.
   *
   * @param request
   * @param name cookie name to resolve
   * @param value cookie value to test by
   * @param caseSensitive
   * @return true if a Cookie matching the name and value is in the valid Set<Cookie>, false other.
   */
  public static final boolean isCookiePresent(HttpServletRequest request, String name, String value, boolean caseSensitive)
  {
    // Both arguments are required; there is no "any value" match.
    if (name == null || value == null)
    {
      throw new IllegalArgumentException("name=" +name+"; value="+value);
    }

    // The name is matched without regard to case here, whatever caseSensitive is; that flag only
    // affects the value.
    final Set<Cookie> cookies = getCookies(request, name, false);

    for (Cookie ck : cookies)
    {
      if ((caseSensitive && value.equals(ck.getValue())) ||
          (!caseSensitive && value.equalsIgnoreCase(ck.getValue())))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Get the Cookies with the indicated name from the request. If no Cookie has the name, an
   * empty Set<Cookie> is returned.
   *
   * @param request
   * @param cookieName
   * @param caseSensitive
   *
   * @return the matching Cookies, possibly empty
   */
  public static Set<Cookie> getCookies(HttpServletRequest request, String cookieName, boolean caseSensitive)
  {
    final Cookie[] cookies = request.getCookies();

    if (null == cookies) {
      // A request with no cookies gives an empty, immutable set rather than null.
      return Collections.emptySet();
    }

    // A null cookieName throws NullPointerException here when caseSensitive is false.
    String searchName = caseSensitive ? cookieName : cookieName.toLowerCase();

    Set<Cookie> result = new HashSet<Cookie>();
    for (Cookie c : cookies)
    {
      String thisName = caseSensitive ? c.getName() : c.getName().toLowerCase();
      if (searchName.equals(thisName))
      {
        result.add(c);
      }
    }

    return result;
  }

  /**
   * A nice convenience method to get a single cookie <b>if it exists</b>. This will return
   * a null if that is true otherwise, the first cookie found.
   *
   *
   * @param request
   * @param cookieName
   * @param caseSensitive
   *
   * @return the first Cookie found, or null if not found
   */
  public static Cookie getCookie(HttpServletRequest request, String cookieName, boolean caseSensitive)
  {
    Set<Cookie> cookies = getCookies(request, cookieName, caseSensitive);

    //ordering is non-deterministic - and non-matching name values no a factor in determining which
    //cookie would be returned.

    return (cookies.isEmpty() ? null : cookies.iterator().next());
  }
}
