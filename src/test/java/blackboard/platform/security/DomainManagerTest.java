/*
 * Exercises DomainManager against the test database in two independent tests, each first removing
 * any domain an earlier run left under its batch uid. The first saves, renames and removes a
 * domain, and checks that an update made on a connection passed in by the caller is rolled back
 * with that connection. The second makes sure a system role and a user exist, saves a domain whose
 * user collection includes that user, and makes the user an administrator with that role. It then
 * reads the admin back as a view list, as a statistics count and as an effective role, and finally
 * removes the admin, the domain and the user.
 */
package blackboard.platform.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.platform.security.persist.SystemRoleDbPersister;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A domain of delegated administration saved with its (empty) collections (domain_cr), found
 * by batch uid, renamed, and removed (domain_rm); its administrators saved with a system role
 * (domain_admin_cr/_rm), listed, counted in the statistics (dbo.count_domain_admins), and giving that
 * role as the effective role on a user of the domain's user collection.
 */
public class DomainManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void domainSavedFoundRemoved() throws Exception
  {
    DomainManager manager = DomainManagerFactory.getInstance();
    // Clears a domain left by an interrupted earlier run, so the save below does not meet a row
    // with the same batch uid.
    if (manager.domainExists("p3-domain"))
    {
      manager.removeDomain(manager.getDomainByBatchUid("p3-domain"));
    }

    // The first argument is passed as an empty string; the domain is then found again by its batch
    // uid.
    Domain domain = manager.saveDomain("", "Science faculty", "p3-domain", "Courses of the science faculty");
    Domain loaded = manager.getDomainByBatchUid("p3-domain");
    assertEquals(domain.getId(), loaded.getId());
    assertEquals("Science faculty", loaded.getName());

    loaded.setName("Sciences");
    // Saving the loaded Domain updates the existing row, as the reload by batch uid shows.
    manager.saveDomain(loaded);
    assertEquals("Sciences", manager.getDomainByBatchUid("p3-domain").getName());
    assertTrue(manager.domainExists("p3-domain"));

    // an update on the caller's connection is undone with the caller's transaction
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // With autocommit off, the save joins a transaction on this connection that rollback undoes;
      // autocommit is turned back on before the connection is released, so it is not returned with
      // a transaction open.
      con.setAutoCommit(false);
      loaded.setName("Undone");
      manager.saveDomain(loaded, con);
      con.rollback();
    }
    finally
    {
      con.setAutoCommit(true);
      ConnectionManager.releaseDefaultConnection(con);
    }
    // Read afresh, the name is still the committed one.
    assertEquals("Sciences", manager.getDomainByBatchUid("p3-domain").getName());

    manager.removeDomain(loaded);
    assertFalse(manager.domainExists("p3-domain"));
  }

  @Test
  public void domainAdminsListedCountedRemoved() throws Exception
  {
    DomainManager manager = DomainManagerFactory.getInstance();
    if (manager.domainExists("p3-domadm"))
    {
      manager.removeDomain(manager.getDomainByBatchUid("p3-domadm"));
    }
    try
    {
      // The role is loaded only to test whether it exists; KeyNotFoundException means it is
      // missing, and it is created.
      SystemRoleDbLoader.Default.getInstance().loadByIdentifier("P3_DOMAIN_ADMIN");
    }
    catch (KeyNotFoundException e)
    {
      SystemRole role = new SystemRole();
      role.setIdentifier("P3_DOMAIN_ADMIN");
      role.setName("P3_DOMAIN_ADMIN.name");
      SystemRoleDbPersister.Default_2.getInstance().persist(role);
    }
    try
    {
      // Deletes a user left by an earlier run; if none exists, the loader's KeyNotFoundException
      // is ignored.
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName("p3-domadm-user").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    User user = new User();
    user.setUserName("p3-domadm-user");
    user.setGivenName("Dom");
    user.setFamilyName("Admin");
    user.setPassword("secret");
    UserDbPersister.Default.getInstance().persist(user);

    Domain domain = new Domain();
    domain.setBatchUid("p3-domadm");
    domain.setName("Delegated");
    // The user collection includes by criteria with a check list; the user is added by name after
    // the first save, and calculate is called before the admins are saved.
    domain.getUserCollection().setIncludeObjects(DomainCollection.Include.ByCriteria);
    domain.getUserCollection().setCheckList(true);
    manager.saveDomain(domain);
    domain.getUserCollection().addUser("p3-domadm-user");
    domain.getUserCollection().calculate();
    // The admin methods take the domain id as its external string.
    String pk = domain.getId().toExternalString();

    // The user name is padded with spaces and the role list has an empty entry; the single admin
    // and single role read back show that neither adds a row.
    manager.saveDomainAdminView(pk, new String[] { " p3-domadm-user " }, new String[] { "P3_DOMAIN_ADMIN", "" });
    List<DomainAdminView> admins = manager.getDomainAdminViewList(pk);
    assertEquals(1, admins.size());
    assertEquals(user.getId(), admins.get(0).getAdminUser().getId());
    assertEquals("P3_DOMAIN_ADMIN", admins.get(0).getSystemRoles().get(0).getIdentifier());
    assertEquals(1, adminCount(manager, domain));
    // For a user in the domain's user collection, the effective roles are exactly the admin role.
    assertEquals(Collections.singletonList("P3_DOMAIN_ADMIN"),
                 manager.getEffectiveRoles(user.getId(), user).stream().map(SystemRole::getIdentifier).toList());

    // Admins are removed by the user's external id string, not by user name.
    manager.removeDomainAdmins(pk, new String[] { user.getId().toExternalString() });
    assertTrue(manager.getDomainAdminViewList(pk).isEmpty());
    assertEquals(0, adminCount(manager, domain));
    manager.removeDomain(domain);
    UserDbPersister.Default.getInstance().deleteById(user.getId());
  }

  /**
   * Returns the admin count from the statistics entry with this domain's id, or -1 when no entry
   * matches, so a missing domain fails the checks for 1 and for 0 alike.
   */
  private static int adminCount(DomainManager manager, Domain domain) throws Exception
  {
    for (DomainStatistics stats : manager.getDomainStatistics())
    {
      if (stats.getId().equals(domain.getId()))
      {
        return stats.getAdminCount();
      }
    }
    return -1;
  }
}
