package blackboard.persist.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.platform.PlatformTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users saved, read and deleted through their loader and persister (users_cr / users_rm), and the
 * user-count licence of users_cr refusing a user past the limit.
 */
public class UserDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  static User newUser(String userName)
  {
    User user = new User();
    user.setUserName(userName);
    user.setPassword("5F4DCC3B5AA765D61D8327DEB882CF99");
    user.setGivenName("Ada");
    user.setFamilyName("Part Three");
    user.setEmailAddress(userName.toLowerCase() + "@example.org");
    return user;
  }

  static void removeUser(String userName) throws Exception
  {
    try
    {
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName(userName).getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
  }

  @Test
  public void persistLoadDelete() throws Exception
  {
    removeUser("p3-crud");
    User user = newUser("P3-CRUD");
    UserDbPersister.Default.getInstance().persist(user);

    User loaded = UserDbLoader.Default.getInstance().loadByUserName("p3-crud");
    assertEquals(user.getId(), loaded.getId());
    assertEquals("Ada", loaded.getGivenName());
    assertEquals("p3-crud@example.org", loaded.getEmailAddress());

    loaded.setFamilyName("Changed");
    UserDbPersister.Default.getInstance().persist(loaded);
    assertEquals("Changed", UserDbLoader.Default.getInstance().loadById(user.getId()).getFamilyName());

    UserDbPersister.Default.getInstance().deleteById(user.getId());
    try
    {
      UserDbLoader.Default.getInstance().loadByUserName("p3-crud");
      fail("deleted user still loads");
    }
    catch (KeyNotFoundException e)
    {
      // deleted
    }
  }

  @Test
  public void userLicenceLimitRefusesNewUser() throws Exception
  {
    removeUser("p3-licence");
    setLicenceLimit("0");
    try
    {
      UserDbPersister.Default.getInstance().persist(newUser("p3-licence"));
      fail("user persisted past the licensed number of users");
    }
    catch (MaxUsersLicenseLimitException e)
    {
      // refused by users_cr
    }
    finally
    {
      setLicenceLimit(null);
    }
  }

  private static void setLicenceLimit(String limit) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      try (PreparedStatement stmt = con.prepareStatement("DELETE FROM system_registry WHERE registry_key = ?"))
      {
        stmt.setString(1, "user_license_limit");
        stmt.executeUpdate();
      }
      if (limit != null)
      {
        try (PreparedStatement stmt = con.prepareStatement(
            "INSERT INTO system_registry (registry_key, registry_value) VALUES (?, ?)"))
        {
          stmt.setString(1, "user_license_limit");
          stmt.setString(2, limit);
          stmt.executeUpdate();
        }
      }
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
