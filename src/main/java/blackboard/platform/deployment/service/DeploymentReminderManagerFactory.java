/*
 * Supplies reminder managers; each call constructs a fresh DeploymentReminderManagerImpl rather
 * than reusing one.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.impl.DeploymentReminderManagerImpl;

public class DeploymentReminderManagerFactory
{
  public static DeploymentReminderManager getInstance()
  {
    return new DeploymentReminderManagerImpl();
  }
}
