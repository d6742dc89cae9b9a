package blackboard.platform.nautilus;

/**
 * A failure while delivering notifications through a distributor. Unchecked, like
 * NotificationException.
 */
public class DistributionException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Extends RuntimeException directly, so a catch for NotificationException does not catch this
   * type.
   */
  public DistributionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
