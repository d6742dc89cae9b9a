package blackboard.platform.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.security.Entitlement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web-service administration through WsServiceManagerFactory on the ws_* tables, and the
 * configuration the call checks and the per-call context read.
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
    // A fresh program name each run, so adding never meets an existing client.
    String program = "tool" + System.nanoTime();
    WsServiceManagerFactory.getInstance().addClient("acme", program, "secret", "A tool", false);

    WsClient client = WsServiceManagerFactory.getInstance().getClientByName("acme", program);
    assertEquals("A tool", client.getDescription());
    // The admin manager and the call checks find the same client.
    assertEquals(client.getId(), WebserviceConfiguration.getClientByName("acme", program).getId());
    // An unknown program name gives null rather than an exception.
    assertNull(WebserviceConfiguration.getClientByName("acme", program + "x"));
  }

  /**
   * Inside a call whose context uses the tool's entitlements, the registered
   * WebserviceContextHandler makes them effective on the thread's context; outside, they are not.
   */
  @Test
  public void toolEntitlementsOfTheCallAreEffective() throws Exception
  {
    String program = "tool" + System.nanoTime();
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    mgr.addClient("acme", program, "secret", "A tool", false);
    // the row that registerEntitlements would write (its delete and insert name the column usage
    // unqualified, a reserved word on MariaDB)
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(
        "INSERT INTO ws_tool_entitlements (ws_client_pk1, entitlement_uid, `usage`) VALUES (?, ?, ?)"))
    {
      // The client's Id goes into ws_client_pk1 as an integer.
      stmt.setInt(1, ProxyToolUtil.getInstance().idToInteger(mgr.getClientByName("acme", program).getId()));
      stmt.setString(2, "course.content.VIEW");
      stmt.setString(3, "T");
      stmt.executeUpdate();
    }
    finally
    {
      cm.releaseConnection(con);
    }
    Entitlement ent = new Entitlement("course.content.VIEW");
    // Outside a call the tool's entitlement is absent.
    assertFalse(ContextManagerFactory.getInstance().getContext().getEntitlements().has(ent));

    SessionVO session = new SessionVO(60);
    session.setClientVendorId("acme");
    session.setClientProgramId(program);
    // The session and the flag are kept for this thread, as a call would keep them.
    WebserviceContext.saveSession(session, true);
    WebserviceContext.saveUseToolEntitlements(true);
    try
    {
      PlatformTestSupport.start(); // a fresh context: entitlements are gathered once per context
      assertTrue(ContextManagerFactory.getInstance().getContext().getEntitlements().has(ent));
    }
    finally
    {
      // Drops the cached session and the thread's call state, then makes a fresh context so later
      // tests do not keep the tool's entitlements.
      WebserviceContext.removeCachedSession(session.getUniqueId());
      WebserviceContext.clearThread();
      PlatformTestSupport.start();
    }
  }

  /** A one-time password is good once. */
  @Test
  public void onetimePasswordIsGoodOnce()
  {
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    String otp = mgr.generateOnetimePassword();
    assertTrue(mgr.validOnetimePassword(otp));
    // The first check uses the password up, so the second fails.
    assertFalse(mgr.validOnetimePassword(otp));
  }

  /** A service that is not configured is refused with its WSFW code. */
  @Test
  public void unknownServiceIsRefused()
  {
    try
    {
      // Reaching the end without an exception fails the test.
      ValidationRules.validateServiceCall("NoSuch.WS", "op", "127.0.0.1", "https");
    }
    catch (WebserviceException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("not active"));
      return;
    }
    throw new AssertionError("an unknown service was let through");
  }

  /**
   * A rule with a part that is no number is refused, not widened to a wildcard; a caller's address
   * that is not IPv4 meets the catch-all rule.
   */
  @Test
  public void ipRuleWithBadPartIsRefused()
  {
    List<IpFilter> rules = IpFilter.parseFilterList("allow 10.0.0.*");
    assertTrue(ValidationRules.checkFilters("10.0.0.5", rules));
    // The IPv6 loopback address is not IPv4, so it goes past the rule to the catch-all, which
    // refuses it.
    assertFalse(ValidationRules.checkFilters("0:0:0:0:0:0:0:1", rules));
    try
    {
      // The third part is a letter O, not a zero, so parsing throws.
      IpFilter.parseFilterList("allow 10.0.O.*");
      fail("a rule with a bad part was taken");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  /** The ticket MAC depends on the data it signs; with no secret set, one of the installation's own is kept. */
  @Test
  public void macFollowsItsData()
  {
    // The same data gives the same MAC; changing one part changes it.
    assertEquals(WebserviceConfiguration.getMac("a|b"), WebserviceConfiguration.getMac("a|b"));
    assertFalse(WebserviceConfiguration.getMac("a|b").equals(WebserviceConfiguration.getMac("a|c")));
    // After the MACs are made, the registry holds a session secret.
    assertFalse(SystemRegistryUtil.getString("webservices_session_secret", "").isEmpty());
  }
}
