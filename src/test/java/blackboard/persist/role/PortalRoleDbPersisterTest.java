/*
 * Runs institution (portal) roles through the persisters and loaders against the started
 * platform's database. The first test creates a role, reloads it by role id, links it to a reused
 * user as a secondary role, and then removes the link and the role. The second test gives a fresh
 * user a primary and a secondary role. It checks that the all-roles lookup counts both, on
 * repeated calls, and that the secondary lookup leaves out the primary one.
 */
package blackboard.persist.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An institution role saved (institution_roles_cr) and found by its role id, given to a user as a
 * secondary role (user_roles_cr), then taken away and deleted (user_roles_rm, institution_roles_rm).
 */
public class PortalRoleDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void secondaryInstitutionRole() throws Exception
  {
    try
    {
      // Removes a P3_ALUMNI role left by an earlier run, so the lookup below finds the role this
      // run saves. KeyNotFoundException only means there is nothing to remove.
      PortalRoleDbPersister.Default.getInstance().deleteById(
          PortalRoleDbLoader.Default.getInstance().loadByRoleId("P3_ALUMNI").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    User user;
    try
    {
      // The user is reused across runs and created only on the first run.
      user = UserDbLoader.Default.getInstance().loadByUserName("p3-roles");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p3-roles");
      user.setGivenName("Role");
      user.setFamilyName("Holder");
      UserDbPersister.Default.getInstance().persist(user);
    }

    PortalRole role = new PortalRole();
    role.setRoleID("P3_ALUMNI");
    role.setRoleName("Alumni of the college");
    role.setDescription("test role");
    // Persisting must give the role its id, because the assertions and the user-role link below
    // read role.getId().
    PortalRoleDbPersister.Default.getInstance().persist(role);
    PortalRole loaded = PortalRoleDbLoader.Default.getInstance().loadByRoleId("P3_ALUMNI");
    assertEquals(role.getId(), loaded.getId());
    assertEquals("Alumni of the college", loaded.getRoleName());

    UserRole userRole = new UserRole();
    // A UserRole row links a user to a portal role apart from the user's own portal role id, which
    // makes it a secondary role.
    userRole.setUserId(user.getId());
    userRole.setPortalRoleId(role.getId());
    UserRoleDbPersister.Default.getInstance().persist(userRole);
    List<UserRole> roles = UserRoleDbLoader.Default.getInstance().loadByUserId(user.getId());
    // Exactly one link is expected, the one made just above, because each run deletes its link at
    // the end.
    assertEquals(1, roles.size());
    assertEquals(role.getId(), roles.get(0).getPortalRoleId());

    UserRoleDbPersister.Default.getInstance().deleteById(userRole.getId());
    assertTrue(UserRoleDbLoader.Default.getInstance().loadByUserId(user.getId()).isEmpty());
    // The link is deleted before the role it points to.
    PortalRoleDbPersister.Default.getInstance().deleteById(role.getId());
  }

  /** all of a user's roles, asked for twice, and then the secondary roles alone */
  @Test
  public void allRolesThenSecondaryRoles() throws Exception
  {
    PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
    User user = new User();
    // The nanoTime suffix gives each run a new user name, so no earlier run's user or links are
    // picked up.
    user.setUserName("p3-roles-" + System.nanoTime());
    user.setGivenName("Role");
    user.setFamilyName("Holder");
    // STAFF is set on the user record itself as the primary role.
    user.setPortalRoleId(loader.loadByRoleId("STAFF").getId());
    UserDbPersister.Default.getInstance().persist(user);
    UserRole userRole = new UserRole();
    userRole.setUserId(user.getId());
    userRole.setPortalRoleId(loader.loadByRoleId("ALUMNI").getId());
    UserRoleDbPersister.Default.getInstance().persist(userRole);

    // Two roles means primary STAFF plus secondary ALUMNI. The second identical call must return
    // the same count.
    assertEquals(2, loader.loadAllByUserId(user.getId()).size());
    assertEquals(2, loader.loadAllByUserId(user.getId()).size());
    List<PortalRole> secondary = loader.loadSecondaryRolesByUserId(user.getId());
    assertEquals(1, secondary.size());
    // Only ALUMNI comes back, showing the secondary lookup excludes the primary role set on the
    // user.
    assertEquals("ALUMNI", secondary.get(0).getRoleID());

    UserRoleDbPersister.Default.getInstance().deleteById(userRole.getId());
    UserDbPersister.Default.getInstance().deleteById(user.getId());
  }
}
