package blackboard.platform.deployment.service;

import blackboard.platform.deployment.Deployment;

/**
 * This interface should be implemented by extensions to support
 * features that should be copied over another deployment.   This
 * lets other sub-systems have more of a say in what is copied
 * across deployments
 */
public interface DeploymentCopyVisitor
{
  /**
   * Copies all extended features to the target deployment
   * 
   * @param sourceDeployment
   * @param targetDeployment
   */
  void visit(Deployment sourceDeployment, Deployment targetDeployment);
}
