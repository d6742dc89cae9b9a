/*
 * Single entry point that triggers the run of scheduled deployments.
 */
package blackboard.platform.deployment.service;

public interface DeploymentSchedulingManager
{
  void runScheduledDeployments();
}
