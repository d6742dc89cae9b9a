package blackboard.platform.branding;

import blackboard.platform.session.CookieUtil;
import blackboard.util.RequestUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contains utility/helper methods for checking and manipulating options related to the personal style of this portal
 * instance.
 *
 */
public class PersonalStyleHelper
{

    /**
     * The cookie's value is its own name; only its presence matters.
     */
    public static final String HIGH_CONTRAST_COOKIE = "blackboard.personal.style.high.contrast";

    /**
     * @return true if the high contrast cookie is present, false otherwise
     */
    public static boolean isHighContrast(HttpServletRequest request)
    {
        return null != getHighContrastCookie(request, HIGH_CONTRAST_COOKIE);
    }

    /**
     * Toggle the high contrast cookie in the request
     */
    public static void toggleContrast(HttpServletRequest request, HttpServletResponse response)
    {
        // Each call flips the state: sets the cookie if absent, removes it if present.
        Cookie cookie = getHighContrastCookie(request, HIGH_CONTRAST_COOKIE);
        if (null == cookie)
        {
            RequestUtil.setCookie(request, response, HIGH_CONTRAST_COOKIE, HIGH_CONTRAST_COOKIE);
        }
        else
        {
            CookieUtil.removeCookie(request, response, HIGH_CONTRAST_COOKIE);
        }
    }

    /**
     * A thin convenience wrapper around CookieUtil.getCookie()
     */
    private static Cookie getHighContrastCookie(HttpServletRequest request, String key)
    {
        return CookieUtil.getCookie(request, key, false);
    }

}
