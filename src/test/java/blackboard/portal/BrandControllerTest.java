/*
 * Tests how brands are picked and how the high-contrast style toggles, against a started platform.
 * Each brand test first creates its own portal role and brandings, with names and hosts suffixed
 * by System.nanoTime, so the lookups meet rows made in this run. It then asks the BrandController
 * singleton for the brand definition of that host. The contrast test needs no database: two
 * dynamic proxies stand in for the servlet request and response, and they share one cookie list
 * that plays the browser.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.role.PortalRole;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.branding.BrandController;
import blackboard.platform.branding.BrandDefinition;
import blackboard.platform.branding.PersonalStyleHelper;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.portal.data.PortalBranding;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The brand of a request: BrandController picks, for a host name and the user's portal
 * role, the brand of host and role before the brand of the host alone; the user's high-contrast
 * style.
 */
public class BrandControllerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Saves an available branding for the host; with a null role no role id is set, which makes it
   * the host-only brand. The tests compare getId() of the returned object, so createBranding has
   * to leave the saved id on it.
   */
  private static Branding brand(String host, PortalRole role) throws Exception
  {
    Branding b = new Branding();
    b.setName("brand" + System.nanoTime());
    b.setHostName(host);
    if (role != null)
    {
      b.setRoleId(role.getId());
    }
    b.setAvailableInd(true);
    b.setCourseNameUsage(PortalBranding.CourseNameUsageType.COURSEID);
    BrandingManagerFactory.getInstance().createBranding(b);
    return b;
  }

  @Test
  public void brandOfHostAndRoleComesFirst() throws Exception
  {
    PortalRole role = new PortalRole();
    role.setRoleID("ctlrole" + System.nanoTime());
    role.setRoleName("Controller role");
    // The role is persisted before brand(host, role) reads role.getId(), so the role-specific
    // branding carries a real id.
    PortalRoleDbPersister.Default.getInstance().persist(role);
    String host = "ctlhost" + System.nanoTime();
    Branding hostOnly = brand(host, null);
    Branding hostAndRole = brand(host, role);

    BrandController ctl = BrandController.getInstance();
    // Both brandings share one host. With the role, the host-and-role branding must win over the
    // host-only one; with a null role only the host-only one qualifies.
    assertEquals(hostAndRole.getId(), ctl.getBrandDefinition(host, role).getPortalBrandId());
    assertEquals(hostOnly.getId(), ctl.getBrandDefinition(host, (PortalRole) null).getPortalBrandId());
    // without a licence the gateway shows the plain product image
    assertEquals("/images/ci/logos/Gateway_Learn.jpg", ctl.getBrandDefinition(host, role).getDefaultProductImage());
  }

  /** A brand given a theme and a color palette is still the brand of its host. */
  @Test
  public void styledBrandKeepsItsHost() throws Exception
  {
    String host = "themehost" + System.nanoTime();
    BrandController ctl = BrandController.getInstance();
    // The definition is built for the host, then given a name and the default brand's theme and
    // palette, and only then persisted; the lookup below goes through getInstance again and finds
    // it by host alone.
    BrandDefinition bd = ctl.createBrandDefinition(host, null);
    bd.setName("brand" + System.nanoTime());
    bd.setTheme(ctl.getDefaultBrand().getTheme());
    bd.setColorPalette(ctl.getDefaultBrand().getColorPalette());
    bd.persist();

    BrandDefinition picked = BrandController.getInstance().getBrandDefinition(host, (PortalRole) null);
    assertEquals(bd.getPortalBrandId(), picked.getPortalBrandId());
    assertEquals(ctl.getDefaultBrand().getTheme(), picked.getTheme());
  }

  /** The high-contrast style is a cookie that each toggle sets or removes. */
  @Test
  public void highContrastCookieToggles()
  {
    final List<Cookie> browser = new ArrayList<Cookie>();
    // getCookies returns a fresh array of the shared list on each call, so every isHighContrast
    // sees the latest toggle; every other request method returns null.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class },
        (proxy, m, args) -> m.getName().equals("getCookies") ? browser.toArray(new Cookie[0]) : null);
    // Plays the browser: an added cookie replaces any cookie of the same name, and a max age of 0
    // deletes it, while any other max age, such as the Cookie default of -1, keeps it.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, (proxy, m, args) -> {
          if (m.getName().equals("addCookie"))
          {
            Cookie c = (Cookie) args[0];
            browser.removeIf(old -> old.getName().equals(c.getName()));
            if (c.getMaxAge() != 0)
            {
              browser.add(c);
            }
          }
          return null;
        });

    // Starts with no cookie, so the style is off; after two toggles it must be off again, which
    // shows that the second call removes the cookie rather than adding it again.
    assertFalse(PersonalStyleHelper.isHighContrast(request));
    PersonalStyleHelper.toggleContrast(request, response);
    assertTrue(PersonalStyleHelper.isHighContrast(request));
    PersonalStyleHelper.toggleContrast(request, response);
    assertFalse(PersonalStyleHelper.isHighContrast(request));
  }
}
