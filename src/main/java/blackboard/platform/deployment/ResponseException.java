package blackboard.platform.deployment;

/**
 * Unchecked failure of a response manager: a response that can't be found, made or changed, or
 * no manager for a subsystem.
 */
public class ResponseException extends RuntimeException
{
  /**
   * Fixed version for serialization.
   */
  private static final long serialVersionUID = 1L;

  public ResponseException(String message)
  {
    super(message);
  }

  /**
   * Keeps the cause for the stack trace.
   */
  public ResponseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
