package blackboard.platform.deployment;

/**
 * A reminder message that can be sent to the open responses of a deployment.
 */
public interface DeployableReminder
{
  String getFromAddress();

  String getSubject();

  String getFormattedMessage();

  /** Whether the deployment's contacts get a confirmation copy once the reminder is sent. */
  boolean isNotifyDeploymentContacts();

  String getInstLinkMessage();
}
