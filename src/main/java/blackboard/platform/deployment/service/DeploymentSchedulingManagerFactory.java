/*
 * Supplies scheduling managers; every call constructs a new DeploymentSchedulingManagerImpl
 * instead of caching one.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.impl.DeploymentSchedulingManagerImpl;

public class DeploymentSchedulingManagerFactory
{
  public static DeploymentSchedulingManager getInstance()
  {
    return new DeploymentSchedulingManagerImpl();
  }
}
