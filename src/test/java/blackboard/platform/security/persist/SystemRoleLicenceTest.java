/*
 * Makes sure two system roles exist: the outcomes admin role and an ordinary test role. It
 * collects the identifiers that loadAllManaged returns and checks that the ordinary role is among
 * them and the outcomes role is not. A direct load by identifier still finds the outcomes role.
 */
package blackboard.platform.security.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.security.SystemRole;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system roles an administrator manages: without the Enterprise Outcomes licence (none ships) the
 * outcomes and templates admin roles are left out, while the role itself still loads by identifier.
 */
public class SystemRoleLicenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Creates the role only when loadByIdentifier throws KeyNotFoundException, deriving its name and
   * description from the identifier. Persisting goes through Default_2 while loading goes through
   * Default.
   */
  private static void ensureRole(String identifier) throws Exception
  {
    try
    {
      SystemRoleDbLoader.Default.getInstance().loadByIdentifier(identifier);
    }
    catch (KeyNotFoundException e)
    {
      SystemRole role = new SystemRole();
      role.setIdentifier(identifier);
      role.setName(identifier + ".name");
      role.setDescription(identifier + ".description");
      SystemRoleDbPersister.Default_2.getInstance().persist(role);
    }
  }

  @Test
  public void unlicensedOutcomesRolesAreHidden() throws Exception
  {
    ensureRole("BB_OUTCOMES_ADMIN");
    ensureRole("P3_MANAGED_ROLE");

    // Identifiers are gathered into a set so the checks do not depend on the order of the list.
    Set<String> managed = new HashSet<String>();
    for (SystemRole role : SystemRoleDbLoader.Default.getInstance().loadAllManaged())
    {
      managed.add(role.getIdentifier());
    }
    assertTrue(managed.contains("P3_MANAGED_ROLE"));
    assertFalse(managed.contains("BB_OUTCOMES_ADMIN"));
    // The hiding applies only to the managed list, not to lookups by identifier.
    assertEquals("BB_OUTCOMES_ADMIN",
                 SystemRoleDbLoader.Default.getInstance().loadByIdentifier("BB_OUTCOMES_ADMIN").getIdentifier());
  }
}
