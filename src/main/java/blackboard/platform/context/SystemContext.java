package blackboard.platform.context;

import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;

/**
 * An interface to provide access to a virtual system context.
 *
 */
public interface SystemContext
{
  /**
   * Returns the virtual installation with which the current
   * request is associated.
   */
  VirtualInstallation getVirtualInstallation()
      throws VirtualSystemException, PersistenceException;

  /**
   * Returns the virtual host with which the current
   * request is associated.
   */
  VirtualHost getVirtualHost()
      throws VirtualSystemException, PersistenceException;
}
