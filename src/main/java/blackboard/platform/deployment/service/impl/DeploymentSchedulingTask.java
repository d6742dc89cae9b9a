/*
 * Timer task registered under its own lock id; when executed, it gets the scheduling manager from
 * its factory and runs the scheduled stop and start passes.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.platform.deployment.service.DeploymentSchedulingManager;
import blackboard.platform.deployment.service.DeploymentSchedulingManagerFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * Scheduled task that handles starting or stopping deployments.
 *
 */
public class DeploymentSchedulingTask extends SingletonTimerTask
{
  /**
   * Passed to SingletonTimerTask, and distinct from the reminder task's lock id.
   */
  private static final String LOCK_ID = "bb.deployment.scheduling";

  public DeploymentSchedulingTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    DeploymentSchedulingManager manager = DeploymentSchedulingManagerFactory.getInstance();

    manager.runScheduledDeployments();
  }

}
