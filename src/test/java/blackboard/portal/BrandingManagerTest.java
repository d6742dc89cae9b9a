package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.role.PortalRole;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.portal.data.PortalBranding;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Branding CRUD (P7-12) through BrandingManagerFactory: a brand (virtual_hosts) with its host
 * association (brand_association), the brand of its host and role; any other host gets the
 * default brand.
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
    role.setRoleID("brandrole" + System.nanoTime());
    role.setRoleName("Brand role");
    PortalRoleDbPersister.Default.getInstance().persist(role);

    BrandingManager mgr = BrandingManagerFactory.getInstance();
    Branding branding = new Branding();
    branding.setRoleId(role.getId());
    branding.setName("brand" + System.nanoTime());
    branding.setHostName("host" + System.nanoTime());
    branding.setAvailableInd(true);
    branding.setCourseNameUsage(PortalBranding.CourseNameUsageType.COURSEID);
    mgr.createBranding(branding);

    Branding loaded = mgr.getBrandingById(branding.getId());
    assertEquals(branding.getName(), loaded.getName());
    assertEquals(branding.getHostName(), loaded.getHostName());
    assertEquals(PortalBranding.CourseNameUsageType.COURSEID, loaded.getCourseNameUsage());
    assertEquals(branding.getId(), mgr.getBrandingByHostNameAndRole(branding.getHostName(), role).getId());
    for (String host : new String[] { "localhost", "elsewhere.example.org" })
    {
      Branding other = mgr.getBrandingByHostNameAndRole(host, role);
      assertTrue(other.isDefault());
      assertEquals("DEFAULT", other.getHostName());
    }

    mgr.deleteBrandingById(branding.getId());
  }
}
