package blackboard.platform.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web-server login module takes the user that the front web server put on the request
 * (REMOTE_USER) as the platform's user of that name; with account management "deny", a remote user
 * with no account on the platform is refused.
 */
public class ExternalAuthModuleTest
{
  private static File _root;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // The module never checks this password. Only the account has to exist.
    BaseAuthenticationModuleTest.ensureUser("p3-remote", "unused");
    _root = Files.createTempDirectory("p3-webserver").toFile();
    File config = new File(_root, "config");
    config.mkdirs();
    // Only the webserver type is configured, with unknown remote users denied.
    try (FileWriter w = new FileWriter(new File(config, "authentication.properties")))
    {
      w.write("auth.type.webserver.impl=" + ExternalAuthModule.class.getName() + "\n"
              + "auth.type.webserver.user_account=deny\n");
    }
    // Every call other than getBlackboardDir answers null, so any other setting read through this
    // service is null.
    HttpAuthConfig.init((ConfigurationService) Proxy.newProxyInstance(
        ConfigurationService.class.getClassLoader(), new Class<?>[] { ConfigurationService.class },
        (proxy, m, args) -> "getBlackboardDir".equals(m.getName()) ? _root : null));
  }

  /** A request as the front web server hands it on: only its remote user is set. */
  private static HttpServletRequest requestFrom(final String remoteUser)
  {
    // Every request method but getRemoteUser answers null. A method with a primitive return type
    // would then throw NullPointerException.
    InvocationHandler handler = new InvocationHandler()
    {
      public Object invoke(Object proxy, Method m, Object[] args)
      {
        return "getRemoteUser".equals(m.getName()) ? remoteUser : null;
      }
    };
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                                                       new Class<?>[] { HttpServletRequest.class }, handler);
  }

  @Test
  public void remoteUserLogsIn() throws Exception
  {
    ExternalAuthModule module = (ExternalAuthModule) HttpAuthConfig.getModule("webserver");
    // The remote user's case differs from the account, and the account's name is returned.
    assertEquals("p3-remote", module.doAuthenticate(requestFrom("P3-Remote"), null));
  }

  @Test
  public void unknownRemoteUserDenied() throws Exception
  {
    ExternalAuthModule module = (ExternalAuthModule) HttpAuthConfig.getModule("webserver");
    try
    {
      module.doAuthenticate(requestFrom("p3-stranger"), null);
      fail("a remote user without an account logged in");
    }
    catch (RuntimeException e)
    {
      // Exact class, so a subclass such as NullPointerException does not pass as the refusal.
      assertEquals(RuntimeException.class, e.getClass()); // the refusal of user_account=deny
    }
  }
}
