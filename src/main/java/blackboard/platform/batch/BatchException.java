package blackboard.platform.batch;

/**
 * A batch file could not be processed at all (as opposed to a row that failed: see BatchError).
 */
public class BatchException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BatchException(String msg)
  {
    super(msg);
  }

  /**
   * Keeps the underlying failure as the cause.
   */
  public BatchException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
