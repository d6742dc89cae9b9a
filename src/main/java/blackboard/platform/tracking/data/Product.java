/*
 * Describes the installed product for the system report, using configuration properties and the
 * virtual installation manager. getInstances builds one ProductInstance per virtual installation,
 * each paired with a chosen host.
 */
package blackboard.platform.tracking.data;

import blackboard.platform.config.BbConfig;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed product as the system report describes it, read from the installation's state:
 * the installation id, the host that runs it, the version, and one instance per virtual
 * installation.
 */
public class Product
{
  public String getClientId()
  {
    return GeneralUtil.getSystemInstallationId();
  }

  public String getProductOwnedId()
  {
    // The owned id is the application server's full host name from the configuration properties.
    return ConfigurationServiceFactory.getInstance().getBbProperty(BbConfig.APPSERVER_FULLHOSTNAME);
  }

  public String getProductVersion()
  {
    return ConfigurationServiceFactory.getInstance().getBbProperty(BbConfig.VERSION_NUMBER);
  }

  public List<ProductInstance> getInstances()
  {
    VirtualInstallationManager vMgr = VirtualInstallationManagerFactory.getInstance();
    List<ProductInstance> instances = new ArrayList<ProductInstance>();
    for (VirtualInstallation vi : vMgr.getAllVirtualInstallations())
    {
      // Takes the first host, then replaces it with any host flagged default, so the last flagged
      // host wins. With hosts A, B (default) and C the result is B. With no flagged host it is A,
      // and with no hosts it stays null.
      VirtualHost defaultHost = null;
      for (VirtualHost host : vMgr.getVirtualHostsByVirtualInstallation(vi))
      {
        if (defaultHost == null || host.getIsDefault())
        {
          defaultHost = host;
        }
      }
      instances.add(new ProductInstance(vi, defaultHost));
    }
    return instances;
  }
}
