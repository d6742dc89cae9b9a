/*
 * Runs one create, check and delete cycle for an entitlement and its grants. The test first clears
 * anything an earlier run left behind: the test system role's grants, then the entitlement, then
 * the course role. It then persists the entitlement and the course role, checking that each
 * reloads with the same id, and grants the entitlement to both roles. The course grant is checked
 * through the entitlement loader and the system grant through its own loader, and everything is
 * deleted again.
 */
package blackboard.platform.security.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.RoleEntitlement;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An entitlement saved and found by its uid, a course role saved, the entitlement granted to
 * the course role and to a system role, the course role's entitlements resolved through the
 * entitlement table, and everything removed again.
 */
public class RoleEntitlementsTest
{
  /**
   * The single entitlement uid that every grant and lookup in the test uses.
   */
  private static final String UID = "p3.test.entitlement.VIEW";

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void grantToCourseAndSystemRole() throws Exception
  {
    // Grants are cleared before the entitlement they name. This also makes the later check of
    // exactly one system grant independent of earlier runs.
    for (RoleEntitlement grant : SystemRoleEntitlementDbLoader.Default.getInstance()
        .loadByRoleIdentifier("P3_TEST_SYSTEM_ROLE"))
    {
      SystemRoleEntitlementDbPersister.Default.getInstance().deleteById(grant.getId());
    }
    // This loader returns null for an unknown uid, as the final assertNull also relies on, so a
    // null check replaces a catch here.
    Entitlement old = EntitlementDbLoader.Default.getInstance().loadByEntitlementUid(UID);
    if (old != null)
    {
      EntitlementDbPersister.Default.getInstance().deleteById(old.getId());
    }
    // The course-role loader throws KeyNotFoundException when nothing is found, so the delete is
    // skipped in that case.
    try
    {
      CourseRoleDbPersister.Default.getInstance().deleteById(
          CourseRoleDbLoader.Default.getInstance().loadByIdentifier("P3_TEST_ROLE").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }

    Entitlement entitlement = new Entitlement(UID);
    entitlement.setLabel("p3 test entitlement");
    EntitlementDbPersister.Default.getInstance().persist(entitlement);
    // Reloading by uid and comparing ids shows that persist gave the object its id.
    assertEquals(entitlement.getId(), EntitlementDbLoader.Default.getInstance().loadByEntitlementUid(UID).getId());

    CourseRole role = new CourseRole();
    role.setIdentifier("P3_TEST_ROLE");
    role.setName("p3.test.role");
    role.setCourseName("p3.test.role.course");
    role.setOrgName("p3.test.role.org");
    role.setDescription("p3 test role");
    CourseRoleDbPersister.Default.getInstance().persist(role);
    assertEquals(role.getId(), CourseRoleDbLoader.Default.getInstance().loadByIdentifier("P3_TEST_ROLE").getId());

    // Grants refer to their role by identifier. No SystemRole row with P3_TEST_SYSTEM_ROLE is
    // created in this test.
    RoleEntitlement courseGrant = new RoleEntitlement(UID);
    courseGrant.setRoleIdentifier("P3_TEST_ROLE");
    CourseRoleEntitlementDbPersister.Default.getInstance().persist(courseGrant);
    RoleEntitlement systemGrant = new RoleEntitlement(UID);
    systemGrant.setRoleIdentifier("P3_TEST_SYSTEM_ROLE");
    SystemRoleEntitlementDbPersister.Default.getInstance().persist(systemGrant);

    // The lookup compares against a new Entitlement that carries only the uid, not the persisted
    // object.
    assertTrue(EntitlementDbLoader.Default.getInstance().loadByTypeAndRole("courseRole", "P3_TEST_ROLE")
        .has(new Entitlement(UID)));
    // A role identifier that has no grants yields a result without the entitlement.
    assertFalse(EntitlementDbLoader.Default.getInstance().loadByTypeAndRole("courseRole", "P3_NO_SUCH_ROLE")
        .has(new Entitlement(UID)));
    List<RoleEntitlement> systemGrants =
        SystemRoleEntitlementDbLoader.Default.getInstance().loadByRoleIdentifier("P3_TEST_SYSTEM_ROLE");
    assertEquals(1, systemGrants.size());
    assertEquals(UID, systemGrants.get(0).getEntitlementUid());

    // Grants are deleted before the role and the entitlement they refer to, the same order as the
    // cleanup above.
    SystemRoleEntitlementDbPersister.Default.getInstance().deleteById(systemGrant.getId());
    CourseRoleEntitlementDbPersister.Default.getInstance().deleteById(courseGrant.getId());
    CourseRoleDbPersister.Default.getInstance().deleteById(role.getId());
    EntitlementDbPersister.Default.getInstance().deleteById(entitlement.getId());
    assertNull(EntitlementDbLoader.Default.getInstance().loadByEntitlementUid(UID));
  }
}
