package blackboard.platform.security;

import static org.junit.Assert.assertEquals;

import blackboard.platform.PlatformTestSupport;
import blackboard.util.XSSUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XSSUtil.filter runs the filters of the point blackboard.platform.xssFilter, where the
 * RegexXssFilter is registered with the patterns of config/internal/bb-xss-filter.properties:
 * script tags and event-handler attributes go, script URLs lose their scheme (also when hidden in
 * numeric character references). Unenforced, text of a user trusted with
 * content.trustedcontent.MODIFY passes as it is: the command-line access manager of the program's
 * start grants every entitlement.
 */
public class XssFilterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void scriptIsFilteredOut()
  {
    String input = "<p onclick=\"steal()\">Hi</p><script>alert(1)</script>"
        + "<a href=\"javascript:alert(2)\">x</a><img src='java&#115;cript:x()'>";
    // The script tags go but their text stays. The scheme hidden in a numeric character reference
    // is caught as well. The single-quoted src comes back double-quoted.
    assertEquals("<p>Hi</p>alert(1)<a href=\"alert(2)\">x</a><img src=\"x()\">", XSSUtil.filter(input, true));
    // A "$1" in the kept text must come out as written, not be taken as a group reference by a
    // regex replacement.
    assertEquals("<a href=\"show('$1')\">x</a>", XSSUtil.filter("<a href=\"javascript:show('$1')\">x</a>", true));
    assertEquals("<b>plain</b> text", XSSUtil.filter("<b>plain</b> text", true));
    // Unenforced, the user holds every entitlement, so the text passes unchanged.
    assertEquals(input, XSSUtil.filter(input));
  }
}
