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

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default ("rdbms") login module of the running program: a user name and password checked against the
 * MD5 hash kept in the users table.
 */
public class BaseAuthenticationModuleTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    ensureUser("p3-login", "let-me-in");
  }

  static User ensureUser(String userName, String password) throws Exception
  {
    try
    {
      return UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(userName);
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
    HttpAuthConfig.init(ConfigurationServiceFactory.getInstance());
    IUserPassAuthModule module = (IUserPassAuthModule) HttpAuthConfig.getModule("rdbms");

    assertEquals("p3-login", module.getUserFromUsernamePassword("P3-Login", "let-me-in").getUserName());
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
}
