/*
 * Supplies contact managers; every call constructs a new DeploymentContactManagerImpl, so no
 * instance is shared.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.impl.DeploymentContactManagerImpl;

public class DeploymentContactManagerFactory
{
  public static DeploymentContactManager getInstance()
  {
    return new DeploymentContactManagerImpl();
  }
}
