package blackboard.persist.user.observer;

/**
 * An observer association could not be made, undone or read.
 */
public class ObserverException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so methods can throw it without declaring it.
   */
  public ObserverException(String message)
  {
    super(message);
  }

  public ObserverException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
