/*
 * Returns a new DeploymentManagerImpl on every call, typed as InternalDeploymentManager; no
 * instance is cached.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.platform.deployment.service.impl.DeploymentManagerImpl;

public class InternalDeploymentManagerFactory
{
   public static InternalDeploymentManager getInstance()
   {
      return new DeploymentManagerImpl();
   }
}
