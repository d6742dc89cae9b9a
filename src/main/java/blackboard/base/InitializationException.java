package blackboard.base;

/**
 * Generic exception intended to be used during initialization or startup code.
 */
public class InitializationException extends NestedException
{
  private static final long serialVersionUID = 2175529283807283915L;

  public InitializationException(String msg)
  {
    super(msg);
  }

  /**
   * Use this when another exception is the cause of the startup failure and no message needs to be
   * added.
   */
  public InitializationException(Throwable nestedException)
  {
    super(nestedException);
  }

  public InitializationException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
