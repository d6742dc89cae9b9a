/*
 * Starts the platform once and checks three filterURL cases.
 */
package blackboard.util;

import static org.junit.Assert.assertEquals;

import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * URL filtering against script injection (default mode "relative").
 */
public class XSSUtilTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void onlyRelativeUrlsPassAndDoubledSlashesAreFolded()
  {
    // A script URL filters to the empty string.
    assertEquals("", XSSUtil.filterURL("javascript:alert(1)"));
    // An absolute URL to another host is also emptied.
    assertEquals("", XSSUtil.filterURL("http://elsewhere.example/x"));
    // A leading double slash is folded into one, which leaves a relative path.
    assertEquals("/webapps/portal", XSSUtil.filterURL("//webapps/portal"));
  }
}
