package blackboard.platform.nautilus;

/**
 * A failure of the notification system (discovery, store, distribution). Unchecked: the module
 * and handler interfaces declare none.
 */
public class NotificationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so callers are not made to declare it.
   */
  public NotificationException(String message)
  {
    super(message);
  }

  public NotificationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NotificationException(Throwable cause)
  {
    super(cause);
  }
}
