package blackboard.platform.session.impl;

import blackboard.platform.session.CookieKiller;
import blackboard.platform.session.CookieUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Platform CookieKiller
 *
 *  Removes the platform's guest locale and high contrast style cookies from the response.
 */
public class PlatformCookieKiller implements CookieKiller
{
  public void killCookies(HttpServletRequest req, HttpServletResponse res)
  {
    // Both cookies are removed by these exact names, so they must match the names used when the
    // cookies were set.
    CookieUtil.removeCookie(req, res, "guest.session.locale");
    CookieUtil.removeCookie(req, res, "blackboard.personal.style.high.contrast");
  }
}
