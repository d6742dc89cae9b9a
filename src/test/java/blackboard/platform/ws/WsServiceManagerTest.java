package blackboard.platform.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web-service administration (P7-23) through WsServiceManagerFactory on the ws_* tables, and the
 * configuration the call checks read (P7-24).
 */
public class WsServiceManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /** A client added by the admin is found by vendor and program, also by the call checks. */
  @Test
  public void clientIsAddedAndFoundByName() throws Exception
  {
    String program = "tool" + System.nanoTime();
    WsServiceManagerFactory.getInstance().addClient("acme", program, "secret", "A tool", false);

    WsClient client = WsServiceManagerFactory.getInstance().getClientByName("acme", program);
    assertEquals("A tool", client.getDescription());
    assertEquals(client.getId(), WebserviceConfiguration.getClientByName("acme", program).getId());
    assertNull(WebserviceConfiguration.getClientByName("acme", program + "x"));
  }

  /** A one-time password is good once. */
  @Test
  public void onetimePasswordIsGoodOnce()
  {
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    String otp = mgr.generateOnetimePassword();
    assertTrue(mgr.validOnetimePassword(otp));
    assertFalse(mgr.validOnetimePassword(otp));
  }

  /** A service that is not configured is refused with its WSFW code. */
  @Test
  public void unknownServiceIsRefused()
  {
    try
    {
      ValidationRules.validateServiceCall("NoSuch.WS", "op", "127.0.0.1", "https");
    }
    catch (WebserviceException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("not active"));
      return;
    }
    throw new AssertionError("an unknown service was let through");
  }

  /** The ticket MAC depends on the data it signs. */
  @Test
  public void macFollowsItsData()
  {
    assertEquals(WebserviceConfiguration.getMac("a|b"), WebserviceConfiguration.getMac("a|b"));
    assertFalse(WebserviceConfiguration.getMac("a|b").equals(WebserviceConfiguration.getMac("a|c")));
  }
}
