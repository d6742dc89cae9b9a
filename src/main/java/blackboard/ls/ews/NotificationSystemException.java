package blackboard.ls.ews;

/**
 * Unchecked failure of the early warning system. The message may be a key of the "ews" bundle,
 * with the arguments it takes.
 */
public class NotificationSystemException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  private String[] _args;

  public NotificationSystemException()
  {
    super();
  }

  public NotificationSystemException(String message)
  {
    super(message);
  }

  public NotificationSystemException(Throwable cause)
  {
    super(cause);
  }

  public NotificationSystemException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * The key becomes the message and args are kept alongside it. The other constructors leave args
   * null.
   */
  public NotificationSystemException(String key, String[] args, Throwable cause)
  {
    super(key, cause);
    _args = args;
  }

  public String[] getArgs()
  {
    return _args;
  }
}
