package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.impl.DeploymentManagerImpl;

/**
 * Static factory class for the deployment manager
 */
public class DeploymentManagerFactory
{
  /**
   * Each call creates a fresh manager instead of returning a shared one.
   */
  public static DeploymentManager getInstance()
  {
    return new DeploymentManagerImpl();
  }
}
