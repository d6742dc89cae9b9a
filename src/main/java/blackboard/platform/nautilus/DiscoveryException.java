package blackboard.platform.nautilus;

/**
 * A failure while publishing (discovering) a notification item.
 */
public class DiscoveryException extends NotificationException
{
  /**
   * Fixed so serialized forms stay compatible while the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A subclass of NotificationException, so handlers for that type also catch this one.
   */
  public DiscoveryException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
