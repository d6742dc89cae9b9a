package blackboard.platform.tracking.data;

import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.List;

/**
 * One virtual installation of the product with its default host. The installation keeps no record
 * of integrations or activity summaries, so none are reported (null, which the report skips).
 */
public class ProductInstance
{
  private final VirtualInstallation _virtualInstallation;
  private final VirtualHost _defaultVirtualHost;

  /**
   * defaultVirtualHost is null for an installation with no hosts.
   */
  public ProductInstance(VirtualInstallation virtualInstallation, VirtualHost defaultVirtualHost)
  {
    _virtualInstallation = virtualInstallation;
    _defaultVirtualHost = defaultVirtualHost;
  }

  public VirtualInstallation getVirtualInstallation()
  {
    return _virtualInstallation;
  }

  public VirtualHost getDefaultVirtualHost()
  {
    return _defaultVirtualHost;
  }

  /**
   * Callers must test for null before iterating.
   */
  public List<IntegrationInstance> getIntegrations()
  {
    return null;
  }

  public List<ProductInstanceActivity> getActivitySummaries()
  {
    return null;
  }
}
