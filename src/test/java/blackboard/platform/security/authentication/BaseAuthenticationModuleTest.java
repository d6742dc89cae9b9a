/*
 * Checks logins two ways on the started platform: a user name and password handed straight to the
 * "rdbms" module, and a login sent to a small servlet in an embedded Tomcat that runs
 * HttpAuthManager. Each test first initialises the static authentication settings from the
 * installed configuration service, and both tests rely on the users that start() adds to the users
 * table.
 */
package blackboard.platform.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default ("rdbms") login module of the running program: a user name and password checked against the
 * MD5 hash kept in the users table; and the login of a request (HttpAuthManager.validateSession, in the web
 * app's filters) on the installed settings, where guest login is off.
 */
public class BaseAuthenticationModuleTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    ensureUser("p3-login", "let-me-in");
    ensureUser("p3-login-intl", "пароль");
  }

  static User ensureUser(String userName, String password) throws Exception
  {
    try
    {
      // An existing user is returned as stored, with its password left unchanged, so reruns
      // against the same database reuse it.
      return UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(userName);
      // Only the hash from SecurityUtil is stored, never the plain password.
      user.setPassword(SecurityUtil.getHashValue(password));
      user.setGivenName("Login");
      user.setFamilyName("Test");
      UserDbPersister.Default.getInstance().persist(user);
      return user;
    }
  }

  @Test
  public void databasePasswordLogin() throws Exception
  {
    // The settings are initialised inside each test, so the module comes from the installed
    // settings even after LDAPAuthModuleTest has initialised them with its own service.
    HttpAuthConfig.init(ConfigurationServiceFactory.getInstance());
    IUserPassAuthModule module = (IUserPassAuthModule) HttpAuthConfig.getModule("rdbms");

    // The name is asked for in mixed case and answered in lower case, so the lookup is expected to
    // ignore case.
    assertEquals("p3-login", module.getUserFromUsernamePassword("P3-Login", "let-me-in").getUserName());
    assertEquals("p3-login-intl", module.getUserFromUsernamePassword("p3-login-intl", "пароль").getUserName());
    try
    {
      module.getUserFromUsernamePassword("p3-login", "wrong");
      fail("wrong password accepted");
    }
    catch (InvalidCredentialsException e)
    {
      // refused
    }
  }

  /** a login page: the request's session, then the login; answers the result and the message */
  public static class LoginPage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      BbSessionManagerServiceFactory.getInstance().safeGetSession(req, res);
      HttpAuthManager mgr = new HttpAuthManager(req, res);
      // A null message prints as "null", which is why a successful login reads "true null".
      res.getWriter().print(mgr.validateSession() + " " + mgr._message);
    }
  }

  @Test
  public void requestLogin() throws Exception
  {
    HttpAuthConfig.init(ConfigurationServiceFactory.getInstance());
    HttpAuthManager.init(ConfigurationServiceFactory.getInstance());
    Tomcat tomcat = new Tomcat();
    Context ctx = PlatformTestSupport.webApp(tomcat);
    Tomcat.addServlet(ctx, "login", new LoginPage());
    ctx.addServletMapping("/login", "login");
    tomcat.start();
    try
    {
      String login = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/login?";
      // The password travels in encoded_pw as Base64 of its ISO-8859-1 bytes, which the manager
      // must decode before it checks the password.
      String pw = Base64.getEncoder().encodeToString("let-me-in".getBytes("ISO-8859-1"));
      assertEquals("true null", get(login + "user_id=p3-login&encoded_pw=" + pw));
      assertEquals("false auth.impl.invalid.credentials", get(login + "user_id=p3-login&encoded_pw=d3Jvbmc="));
      // No user is given here; the action alone asks for a guest login.
      assertEquals("false auth.mgr.guest.disabled", get(login + "action=guest_login"));
    }
    finally
    {
      // The server is stopped and destroyed in finally, so its port is released even when an
      // assertion fails.
      tomcat.stop();
      tomcat.destroy();
    }
  }

  private static String get(String url) throws IOException
  {
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(200, con.getResponseCode());
    // The \A delimiter makes the whole body a single token; an empty body has no token, so the
    // method returns "".
    Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
    return in.hasNext() ? in.next() : "";
  }
}
