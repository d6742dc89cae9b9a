package blackboard.platform.extension;

/**
 * Unchecked, so it can escape Extension.newInstance callers who do not catch it; ExtensionImpl
 * rethrows it unwrapped so the cause chain stays one level deep.
 */
public class ExtensionInstantiationException extends RuntimeException
{
  /**
   * Creates a new ExtensionInstantiationException.
   */
  public ExtensionInstantiationException()
  {
    super();
  }

  /**
   * Creates a new ExtensionInstantiationException.
   * 
   * @param message The exception message.
   * @param cause The exception cause.
   */
  public ExtensionInstantiationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Creates a new ExtensionInstantiationException.
   * 
   * @param message The exception message.
   */
  public ExtensionInstantiationException(String message)
  {
    super(message);
  }

  /**
   * Creates a new ExtensionInstantiationException
   * 
   * @param cause The exception cause.
   */
  public ExtensionInstantiationException(Throwable cause)
  {
    super(cause);
  }
}
