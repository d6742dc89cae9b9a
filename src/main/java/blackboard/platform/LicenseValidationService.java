/*
 * Registers the content-system web applications with the servlet container when the service
 * initializes, and picks the set by license. It asks the license manager about the enterprise
 * content system component, finds each app's directory under the "webapps" folder of the
 * Blackboard directory, and registers the app under a context name. When that component is
 * unlicensed, the search widgets app is removed and the other four apps are still registered. Any
 * failure during this is wrapped in an InitializationException.
 */
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.servlet.ContainerAdapterFactory;

import java.io.File;

/**
 * Handles CMS system licensing. This service registers the CMS web applications with the container; the search
 * widgets web application is only registered when the server is licensed for the enterprise content system
 * component, otherwise it is removed.
 */
@Deprecated
public class LicenseValidationService implements CorePlatformService, SingletonService
{

  public void serviceInit(ConfigurationService config) throws InitializationException {
    try {
      LicenseManager licenseManager = LicenseManagerFactory.getInstance();
      File bbDir = config.getBlackboardDir();
      File webappsDir = new File(bbDir, "webapps");
      ContainerAdapter adapter = ContainerAdapterFactory.getContainerAdapter();
      // Both branches register the same four apps; they differ only in "searchwidgets", which is
      // registered here or removed in the else branch.
      if (licenseManager.isLicensed(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM)) {
        adapter.registerWebApp(new File(webappsDir, "bbcms"), "bbcms");
        adapter.registerWebApp(new File(webappsDir, "searchwidgets"), "searchwidgets");
        adapter.registerWebApp(new File(webappsDir, "xythosadmin"), "cmsadmin");
        adapter.registerWebApp(new File(webappsDir, "xythoswfs"), "cmsmain");
        adapter.registerWebApp(new File(webappsDir, "xythoswebdav"), "bbcswebdav");
      } else {
        adapter.removeWebApp((new File(webappsDir, "searchwidgets")));
        adapter.registerWebApp(new File(webappsDir, "bbcms"), "bbcms");
        adapter.registerWebApp(new File(webappsDir, "xythosadmin"), "cmsadmin");
        adapter.registerWebApp(new File(webappsDir, "xythoswfs"), "cmsmain");
        adapter.registerWebApp(new File(webappsDir, "xythoswebdav"), "bbcswebdav");
      }
    } catch (Exception e) {
      throw new InitializationException(e);
    }
  }

  public void serviceStartup() {}

  public void serviceShutdown() {}

  public Class<?> getServiceInterface() {
    // Returns this object's runtime class rather than an interface type.
    return this.getClass();
  }
}
