package blackboard.platform.deployment.service.impl;

/**
 * Unchecked failure of a deployment operation (create, start, stop, copy, move, remove, reminders).
 */
public class DeploymentException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public DeploymentException(String message)
  {
    super(message);
  }

  /**
   * With only a cause, the message becomes the cause's toString().
   */
  public DeploymentException(Throwable cause)
  {
    super(cause);
  }

  public DeploymentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
