/*
 * Timer task registered under a fixed lock id; when executed, it gets a manager from the reminder
 * manager factory and sends all automatic reminders, discarding the returned results.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.platform.deployment.service.DeploymentReminderManager;
import blackboard.platform.deployment.service.DeploymentReminderManagerFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * Scheduled task that sends automatic reminders for deployments.
 */
public class DeploymentReminderTask extends SingletonTimerTask
{
  /**
   * Passed to SingletonTimerTask, and distinct from the scheduling task's lock id.
   */
  private static final String LOCK_ID = "bb.deployment.reminder";

  public DeploymentReminderTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    DeploymentReminderManager manager = DeploymentReminderManagerFactory.getInstance();

    manager.sendAutomaticReminders();
  }

}
