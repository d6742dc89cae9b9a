package blackboard.platform.context;

public class UnsetContextException extends RuntimeException
{
  /**
   * Constructor.
   *
   * @param msg the message for the exception
   */
  public UnsetContextException(String msg)
  {
    super(msg);
  }

  /**
   * Constructor.
   * 
   * @param msg the message for the exception
   * @param nestedException the nested (root) exception that caused this exception
   */
  public UnsetContextException(String msg, Exception nestedException)
  {
    // The nested exception is folded into the message text only and is not kept as the cause.
    super(msg + " " + nestedException.getLocalizedMessage());
  }
}
