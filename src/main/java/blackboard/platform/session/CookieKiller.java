package blackboard.platform.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension interface to implement a cookie killer. (Most likely to be 'removed'
 * by setting {@link javax.servlet.http.Cookie#setMaxAge(int)} called with 0.
 *
 *
 */
public interface CookieKiller
{
  /**
   * Extension point for the cookie killers to implement.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.cookieKiller";

  /**
   * Kill all cookies appropriate to the cookie killer class. The implementation of
   * this might conditionally use information from the request and perhaps session
   *
   * @param request the http request (perhaps useful for info)
   * @param response the http response to be used to kill the cookie in
   */
  public void killCookies(HttpServletRequest request, HttpServletResponse response);

}
