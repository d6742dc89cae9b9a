package blackboard.platform.integration;

/**
 * A failure in the integration with an outside LMS. Unchecked: the integration code throws it
 * without declaring it.
 */
public class IntegrationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * The constructors pass message and cause straight to RuntimeException.
   */
  public IntegrationException(String message)
  {
    super(message);
  }

  public IntegrationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public IntegrationException(Throwable cause)
  {
    super(cause);
  }
}
