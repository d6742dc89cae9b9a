package blackboard.text;

/**
 * Thrown when text cannot be parsed into the value a Formatter makes.
 */
public class InvalidFormatException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InvalidFormatException(String msg)
  {
    super(msg);
  }

  /**
   * The detail message becomes cause.toString(), as with Exception(Throwable).
   */
  public InvalidFormatException(Throwable cause)
  {
    super(cause);
  }
}
