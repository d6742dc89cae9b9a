/*
 * Creates a user through UserManager.saveUser with institution and system role arrays, then reads
 * it back through the loaders and a direct SQL query. The assertions expect the first institution
 * role to become the portal role and the next non-null one to become the single user_roles row.
 * They also expect the first system role to become the user's own, and the second to land in the
 * default domain's domain_admin row. A user left with the same name by an earlier run is deleted
 * first.
 */
package blackboard.platform.user;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.platform.PlatformTestSupport;

/**
 * The admin user manager saves a new user with a primary and a secondary institution role and
 * a primary and a secondary system role (users_cr, user_roles_cr, and domain_admin_cr in the default
 * domain).
 */
public class UserManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void saveUserWithRoles() throws Exception
  {
    try
    {
      // loadByUserName throws KeyNotFoundException when the name is unused, so on a clean start
      // the delete is skipped.
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName("p3-admin-made").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    UserManager manager = UserManagerFactory.getInstance();
    User user = new User();
    user.setUserName("p3-admin-made");
    user.setGivenName("Made");
    user.setFamilyName("By Admin");
    // The trailing null among the institution roles is expected to be skipped, since only one
    // secondary role row is asserted below.
    manager.saveUser(user, new String[] { "FACULTY", "STAFF", null }, new String[] { "COURSE_CREATOR", "SYSTEM_SUPPORT" }, true);

    User loaded = UserDbLoader.Default.getInstance().loadByUserName("p3-admin-made");
    assertEquals(User.SystemRole.COURSE_CREATOR, loaded.getSystemRole());
    assertEquals(PortalRoleDbLoader.Default.getInstance().loadByRoleId("FACULTY").getId(), loaded.getPortalRoleId());
    List<UserRole> secondary = UserRoleDbLoader.Default.getInstance().loadByUserId(loaded.getId());
    assertEquals(1, secondary.size());
    assertEquals(PortalRoleDbLoader.Default.getInstance().loadByRoleId("STAFF").getId(), secondary.get(0).getPortalRoleId());
    // STAFF is only a secondary role of the user: found once by it, and by its role row
    assertEquals(1, manager.loadUsersByPortalRole(secondary.get(0).getPortalRoleId()).stream()
        .filter(u -> u.getId().equals(loaded.getId())).count());
    // loadUserByUserRole takes the id of the user_roles row itself, not the portal role id.
    assertEquals(loaded.getId(), manager.loadUserByUserRole(secondary.get(0).getId()).getId());
    assertEquals(false, manager.isUserDisabled(loaded));
    // Compared as the identifier string because the query returns the raw system_role column
    // value.
    assertEquals(User.SystemRole.SYSTEM_SUPPORT.getIdentifier(), secondarySystemRole(loaded));

    // Skipped if an assertion fails; the delete at the start of the next run removes the leftover
    // user.
    UserDbPersister.Default.getInstance().deleteById(loaded.getId());
  }

  /** The user's role in the default domain (domain_admin, written by DomainManager.saveDomainAdminView). */
  private static String secondarySystemRole(User user) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement("SELECT da.system_role FROM domain_admin da, domain d"
        + " WHERE da.domain_pk1 = d.pk1 AND d.default_ind = 'Y' AND da.user_pk1 = ?"))
    {
      // Bb5Util.setId binds the user's Id to the single placeholder in the form the database
      // column expects.
      Bb5Util.setId(stmt, 1, user.getId());
      ResultSet rs = stmt.executeQuery();
      // Null when the user has no domain_admin row in the default domain.
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
