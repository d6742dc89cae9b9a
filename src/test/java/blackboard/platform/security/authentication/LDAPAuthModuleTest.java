/*
 * Runs a private slapd for the class and checks logins through the "ldap" module. startDirectory
 * writes a slapd configuration into a temporary folder, starts slapd, waits until an admin bind
 * succeeds, adds two people, and then writes LDAP settings after a copy of the shipped ones.
 * loginAgainstDirectory initialises HttpAuthConfig and HttpAuthManager with a proxy service rooted
 * in that folder, and stopDirectory ends slapd.
 */
package blackboard.platform.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LDAP login against a directory served on this machine: Debian's slapd, started on a free local port
 * with a directory of its own, is the server the "ldap" authentication settings point at. The user must
 * also exist in the users table.
 */
public class LDAPAuthModuleTest
{
  private static final String SLAPD = "/usr/sbin/slapd";

  private static final String SUFFIX = "dc=p3,dc=test";

  /**
   * This is set only once slapd has started, and it stays null when the class is skipped, which
   * stopDirectory checks.
   */
  private static Process _slapd;

  private static File _dir;

  private static int _port;

  @BeforeClass
  public static void startDirectory() throws Exception
  {
    // Without the slapd binary the whole class is skipped instead of failing.
    assumeTrue("slapd is not installed", new File(SLAPD).canExecute());
    PlatformTestSupport.start();
    // The users-table password differs from the directory one, so a login that succeeds with
    // ldap-secret shows that the directory checked the password.
    BaseAuthenticationModuleTest.ensureUser("p3-ldap", "not-the-ldap-password");
    BaseAuthenticationModuleTest.ensureUser("p3-ldap-intl", "not-the-ldap-password");

    _dir = Files.createTempDirectory("p3-ldap").toFile();
    new File(_dir, "db").mkdir();
    // Binding port 0 lets the system choose a free port; the socket is closed at once so that
    // slapd can take the port.
    try (ServerSocket s = new ServerSocket(0))
    {
      _port = s.getLocalPort();
    }
    File conf = new File(_dir, "slapd.conf");
    try (FileWriter w = new FileWriter(conf))
    {
      // The three schemas supply the dcObject, organization, organizationalUnit and inetOrgPerson
      // classes that the entries below use; rootdn and rootpw define the admin account that the
      // setup bind logs in with.
      w.write("include /etc/ldap/schema/core.schema\ninclude /etc/ldap/schema/cosine.schema\n"
              + "include /etc/ldap/schema/inetorgperson.schema\npidfile " + _dir + "/slapd.pid\n"
              + "modulepath /usr/lib/ldap\nmoduleload back_mdb\ndatabase mdb\nmaxsize 10485760\n"
              + "suffix \"" + SUFFIX + "\"\nrootdn \"cn=admin," + SUFFIX + "\"\nrootpw admin-pw\n"
              + "directory " + _dir + "/db\n");
    }
    String url = "ldap://127.0.0.1:" + _port;
    // Because of -d, slapd stays in the foreground, so this Process is slapd itself and destroy()
    // can end it; its output goes to slapd.log in the temporary folder.
    _slapd = new ProcessBuilder(SLAPD, "-d", "0", "-f", conf.getPath(), "-h", url + "/").redirectErrorStream(true)
        .redirectOutput(new File(_dir, "slapd.log")).start();

    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, url);
    env.put(Context.SECURITY_PRINCIPAL, "cn=admin," + SUFFIX);
    env.put(Context.SECURITY_CREDENTIALS, "admin-pw");
    DirContext ctx = null;
    // slapd may not accept connections yet, so each CommunicationException is retried after 100
    // ms; the 52nd failed attempt (i = 51) is rethrown, after about 5 seconds in all.
    for (int i = 0; ctx == null; i++)
    {
      try
      {
        ctx = new InitialDirContext(env);
      }
      catch (javax.naming.CommunicationException e)
      {
        if (i > 50)
        {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    // Entries are created parent first, because the suffix and ou=people must exist before the
    // people under them.
    ctx.createSubcontext(SUFFIX, attrs("objectClass", new String[] { "dcObject", "organization" }, "dc", "p3", "o", "p3"));
    ctx.createSubcontext("ou=people," + SUFFIX, attrs("objectClass", new String[] { "organizationalUnit" }, "ou", "people"));
    ctx.createSubcontext("uid=p3-ldap,ou=people," + SUFFIX,
                         attrs("objectClass", new String[] { "inetOrgPerson" }, "uid", "p3-ldap", "cn", "P3 Ldap", "sn",
                               "Ldap", "userPassword", "ldap-secret"));
    ctx.createSubcontext("uid=p3-ldap-intl,ou=people," + SUFFIX,
                         attrs("objectClass", new String[] { "inetOrgPerson" }, "uid", "p3-ldap-intl", "cn", "P3 Intl",
                               "sn", "Intl", "userPassword", "geheim-ä-пароль"));
    ctx.close();

    // the shipped settings (the module of each type), and this directory's server
    File config = new File(_dir, "blackboard/config");
    config.mkdirs();
    Files.copy(new File("src/main/blackboard/config/authentication.properties").toPath(),
               new File(config, "authentication.properties").toPath());
    // The second argument, true, opens the copy for appending, so the LDAP keys follow the shipped
    // contents.
    try (FileWriter w = new FileWriter(new File(config, "authentication.properties"), true))
    {
      String p = "auth.type.ldap.";
      // num_servers=1 and the server1 keys point the module at this slapd, which is searched under
      // ou=people by uid without a privileged user; both fallback keys are set to false.
      w.write(p + "use_challenge=false\n" + p + "num_servers=1\n"
              + p + "user_not_found_fallback_to_bb=false\n" + p + "error_fallback_to_bb=false\n"
              + p + "server1.server_url=" + url + "\n" + p + "server1.server_ssl=false\n"
              + p + "server1.use_priv_user=false\n" + p + "server1.base_search_fdn=ou=people," + SUFFIX + "\n"
              + p + "server1.user_tag=uid\n" + p + "server1.deref_aliases=never\n"
              + p + "server1.server_error_fatal=false\n" + p + "server1.referral=ignore\n"
              + p + "server1.referral_limit=0\n" + p + "server1.timeout=5000\n");
    }
  }

  /**
   * Builds a case-insensitive attribute set: ocName gets every value of objectClasses, then pairs
   * is read two at a time as name and value, so ("uid", "p3-ldap", "cn", "P3 Ldap") adds uid and
   * cn.
   */
  private static BasicAttributes attrs(String ocName, String[] objectClasses, String... pairs)
  {
    BasicAttributes a = new BasicAttributes(true);
    BasicAttribute oc = new BasicAttribute(ocName);
    for (String c : objectClasses)
    {
      oc.add(c);
    }
    a.put(oc);
    for (int i = 0; i < pairs.length; i += 2)
    {
      a.put(pairs[i], pairs[i + 1]);
    }
    return a;
  }

  @AfterClass
  public static void stopDirectory()
  {
    if (_slapd != null)
    {
      _slapd.destroy();
    }
  }

  /**
   * A configuration service that differs from the program's only in its root folder, where the
   * authentication settings of this test lie, and in its login type, bbconfig.auth.type=ldap.
   */
  private static ConfigurationService configIn(final File root)
  {
    // getBbProperty answers "ldap" for bbconfig.auth.type and null for any other key,
    // getBlackboardDir answers root, and every other method returns null.
    return (ConfigurationService) Proxy.newProxyInstance(ConfigurationService.class.getClassLoader(),
                                                         new Class<?>[] { ConfigurationService.class },
                                                         new InvocationHandler()
                                                         {
                                                           public Object invoke(Object proxy, Method m, Object[] args)
                                                           {
                                                             if ("getBbProperty".equals(m.getName()))
                                                             {
                                                               return "bbconfig.auth.type".equals(args[0]) ? "ldap" : null;
                                                             }
                                                             return "getBlackboardDir".equals(m.getName()) ? root : null;
                                                           }
                                                         });
  }

  @Test
  public void loginAgainstDirectory() throws Exception
  {
    // as the access manager starts the login: the type alone chooses the module
    ConfigurationService cfg = configIn(new File(_dir, "blackboard"));
    HttpAuthConfig.init(cfg);
    HttpAuthManager.init(cfg);
    // Initialising with this service makes the manager report LDAP, and the "integration" name
    // still yields an IntegrationAuthenticationModule.
    assertTrue(HttpAuthManager.isLdap());
    assertTrue(HttpAuthConfig.getModule("integration") instanceof IntegrationAuthenticationModule);
    IUserPassAuthModule module = (IUserPassAuthModule) HttpAuthConfig.getModule("ldap");

    assertEquals("p3-ldap", module.getUserFromUsernamePassword("p3-ldap", "ldap-secret").getUserName());
    // Unlike the rdbms module, this module returns null for a refused password instead of
    // throwing; here the users-table password is the one refused.
    assertNull(module.getUserFromUsernamePassword("p3-ldap", "not-the-ldap-password"));
    // A uid with no directory entry also yields null.
    assertNull(module.getUserFromUsernamePassword("p3-nobody", "ldap-secret"));
    // a password of characters beyond ASCII binds as typed
    assertEquals("p3-ldap-intl", module.getUserFromUsernamePassword("p3-ldap-intl", "geheim-ä-пароль").getUserName());
  }
}
