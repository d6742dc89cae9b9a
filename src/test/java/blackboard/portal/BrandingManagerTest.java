/*
 * Creates a throwaway portal role and two brands tied to it, each on its own generated host name.
 * It checks lookup by id and by host and role, the default fallback for other hosts, and that
 * deleting one brand removes only its own host association. Both brands are deleted by the end.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Branding CRUD through BrandingManagerFactory: a brand (virtual_hosts) with its host
 * association (brand_association), the brand of its host and role; any other host gets the
 * default brand and its theme (as_default). The association goes with the brand when it is
 * deleted (the table's foreign key) while another brand keeps its own.
 */
public class BrandingManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void brandingIsCreatedWithItsHostAndDeleted() throws Exception
  {
    PortalRole role = new PortalRole();
    // The nanoTime suffix keeps the role id distinct across runs.
    role.setRoleID("brandrole" + System.nanoTime());
    role.setRoleName("Brand role");
    PortalRoleDbPersister.Default.getInstance().persist(role);

    BrandingManager mgr = BrandingManagerFactory.getInstance();
    Branding branding = newBranding(role);
    mgr.createBranding(branding);
    // A second brand on the same role lets the test check that deleting the first one leaves this
    // brand's association in place.
    Branding other = newBranding(role);
    mgr.createBranding(other);

    Branding loaded = mgr.getBrandingById(branding.getId());
    assertEquals(branding.getName(), loaded.getName());
    assertEquals(branding.getHostName(), loaded.getHostName());
    assertEquals(PortalBranding.CourseNameUsageType.COURSEID, loaded.getCourseNameUsage());
    // The generated host resolves to this brand and not to the other brand that shares the role.
    assertEquals(branding.getId(), mgr.getBrandingByHostNameAndRole(branding.getHostName(), role).getId());
    // localhost and an unused name should both fall through to the default brand, whose host name
    // is DEFAULT and whose theme ext ref is as_default.
    for (String host : new String[] { "localhost", "elsewhere.example.org" })
    {
      Branding found = mgr.getBrandingByHostNameAndRole(host, role);
      assertTrue(found.isDefault());
      assertEquals("DEFAULT", found.getHostName());
      assertEquals("as_default", BrandingUtil.getCurrentBrandTheme(host, role).getExtRef());
    }

    mgr.deleteBrandingById(branding.getId());
    BrandAssociationDbLoader associations = BrandAssociationDbLoader.Default.getInstance();
    try
    {
      // loadByVirtualHost throws KeyNotFoundException when no association row exists; reaching
      // fail means the row survived the delete.
      associations.loadByVirtualHost(branding.getId());
      fail("the deleted brand's host association is left");
    }
    catch (KeyNotFoundException expected)
    {
    }
    assertEquals(other.getHostName(), associations.loadByVirtualHost(other.getId()).getHostName());
    // The second brand is removed only after its association has been checked.
    mgr.deleteBrandingById(other.getId());
  }

  private static Branding newBranding(PortalRole role)
  {
    Branding branding = new Branding();
    branding.setRoleId(role.getId());
    // Separate nanoTime calls make the names and hosts differ between the two brands built in one
    // run.
    branding.setName("brand" + System.nanoTime());
    branding.setHostName("host" + System.nanoTime());
    branding.setAvailableInd(true);
    branding.setCourseNameUsage(PortalBranding.CourseNameUsageType.COURSEID);
    return branding;
  }
}
