package blackboard.platform.proxytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.WsServiceManagerFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import web.WebServerStub;

/**
 * A proxy tool registered from its profile and made available: the state change is POSTed
 * to the tool server and its bundle fetched from there; the server is a stand-in on this
 * machine, named by the profile's base URL.
 */
public class ProxyToolServerTest
{
  private static WebServerStub _server;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // One server serves every test in the class and is stopped after the last one.
    _server = WebServerStub.start();
  }

  @AfterClass
  public static void stop()
  {
    _server.stop();
  }

  /** Registers a tool whose state-change action is the given path; returns it, unavailable. */
  private static ProxyTool install(String path) throws Exception
  {
    // Each install gets a fresh program code, so each test registers its own client and tool.
    String program = "pt" + System.nanoTime();
    String profile = "<?xml version=\"1.0\"?><tool-profile><vendor><code>acme</code></vendor>"
        + "<tool-info><code>" + program + "</code><version>1</version></tool-info>"
        + "<tool-instance><base-urls><base-url type=\"http\">" + _server.getUrl() + "</base-url></base-urls></tool-instance>"
        + "<http-actions><action type=\"state-change\" path=\"" + path + "\"/>"
        + "<action type=\"bundle\" path=\"/tool/bundle\"/></http-actions></tool-profile>";
    // the tool registers itself as a web-service client whose description is its profile
    WsServiceManagerFactory.getInstance().addClient("acme", program, "secret", profile, false);
    ProxyToolDef def = ProxyToolInstaller.getInstance().parseDescription(profile);
    String guid = ProxyToolInstaller.getInstance().installTool(def);
    return ProxyToolManagerFactory.getInstance().loadToolByGuid(guid);
  }

  @Test
  public void toolServerIsToldAndToolBecomesAvailable() throws Exception
  {
    // The answer is registered before the tool is made available, because the state change is
    // POSTed to this path.
    _server.answer("/tool/ok", "<result>SUCCESS<result>");
    ProxyTool pt = install("/tool/ok");
    ProxyToolManagerFactory.getInstance().makeToolAvailable(pt.getId());

    // The state change is the last request the server received.
    WebServerStub.Request sent = _server.getReceived().get(_server.getReceived().size() - 1);
    assertEquals("POST", sent.method);
    assertEquals("/tool/ok", sent.path);
    Map<String, String> args = new HashMap<String, String>();
    // The body is form-encoded; splitting at the first "=" keeps any "=" inside a value, and a
    // bare key maps to "".
    for (String pair : sent.body.split("&"))
    {
      String[] kv = pair.split("=", 2);
      args.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
    }
    assertEquals("available", args.get("state"));
    assertEquals(pt.get_our_guid(), args.get("ourguid"));
    // the tool server checks the MAC with the shared secret
    String mac = args.remove("mac");
    assertEquals(ProxyToolUtil.getInstance().generateMAC(args, "secret", null, "lti_basic_hash_message_security"), mac);
    assertTrue(ProxyToolManagerFactory.getInstance().loadToolById(pt.getId()).get_available_ind());

    // the tool's texts come from the bundle it serves
    _server.answer("/tool/bundle", "tool.name=Acme Tool\n");
    assertEquals("Acme Tool", ProxyToolUtil.getInstance().getProxyToolBundle(pt, new BbLocale()).getString("tool.name"));
  }

  /** A tool server that does not answer SUCCESS leaves the tool unavailable. */
  @Test
  public void refusedStateChangeKeepsToolUnavailable() throws Exception
  {
    _server.answer("/tool/no", "<result>ERROR<result>");
    ProxyTool pt = install("/tool/no");
    try
    {
      ProxyToolManagerFactory.getInstance().makeToolAvailable(pt.getId());
      fail("refused state change was taken");
    }
    catch (ValidationException expected)
    {
    }
    // Reloaded from the store, so the check is on the saved indicator and not on the object in
    // memory.
    assertFalse(ProxyToolManagerFactory.getInstance().loadToolById(pt.getId()).get_available_ind());
  }

  /** A tool whose client no longer holds a tool profile is still deleted. */
  @Test
  public void toolWithoutProfileIsDeleted() throws Exception
  {
    ProxyTool pt = install("/tool/gone");
    // The client's description, which held the profile, is overwritten with text that is no
    // profile.
    PlatformTestSupport.update("UPDATE ws_client SET description = ? WHERE pk1 = ?", "no profile", pt.get_ws_client_pk1());
    assertEquals(0, ProxyToolManagerFactory.getInstance().deleteTool(pt.getId()));
    assertNull(ProxyToolManagerFactory.getInstance().loadToolById(pt.getId()));
  }

  /** A tool is found by the name of the navigation application that serves it. */
  @Test
  public void toolFoundByItsApplication() throws Exception
  {
    ProxyTool pt = install("/tool/app");
    NavigationApplication app = new NavigationApplication();
    app.setApplication("pt-app" + System.nanoTime());
    app.setName(app.getApplication());
    app.setIsEnabledMask(new Mask(Mask.COURSE));
    app.setProxyToolId(pt.getId());
    NavigationApplicationDbPersister.Default.getInstance().persist(app);

    // The lookup runs by application name and returns the tool named by the application's proxy
    // tool id.
    assertEquals(pt.getId(), ProxyToolManagerFactory.getInstance().loadToolByApplication(app.getApplication()).getId());
  }
}
