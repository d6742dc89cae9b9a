package blackboard.portal.servlet;

import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;

/**
 * Represents the configuration for the portal.
 */
public class PortalConfig
{

  /**
   * Determine if the portal is operating in what is considered <b>Dynamic Mode</b> or not
   *
   * @return true if the enterprise portal is licensed
   */
  public static boolean isDynamicPortal()
  {
      // Dynamic mode depends only on the enterprise portal license, which is checked anew on every
      // call.
      return LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_PORTAL);
  }

}
