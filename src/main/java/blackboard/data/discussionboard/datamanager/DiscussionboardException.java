package blackboard.data.discussionboard.datamanager;

/**
 * A discussion board service failure that callers are not made to handle (e.g. subscription mail
 * that could not be sent).
 */
public class DiscussionboardException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so it can leave methods that declare no checked exceptions.
   */
  public DiscussionboardException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
