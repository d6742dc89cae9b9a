/*
 * Sends deployment reminders, either automatically or for a chosen list of deployment ids, and
 * returns the outcomes as DeploymentReminderResult objects.
 */
package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableReminder;

import java.util.List;

public interface DeploymentReminderManager
{
  List<DeploymentReminderResult> sendAutomaticReminders();
  
  List<DeploymentReminderResult> sendReminders(List<Id> deploymentIds, DeployableReminder reminder);
}
