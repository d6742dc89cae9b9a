package blackboard.platform.reporting;

/**
 * A failure in reporting (definitions, stored reports, execution, bundles). Unchecked: the
 * reporting code throws it without declaring it.
 */
public class ReportingException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ReportingException(String message)
  {
    super(message);
  }

  public ReportingException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Following RuntimeException, the message becomes the cause's toString, or null without a cause.
   */
  public ReportingException(Throwable cause)
  {
    super(cause);
  }
}
