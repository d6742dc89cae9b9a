/*
 * Carries a failed user synchronization together with an ErrorKey that callers read back through
 * getErrorKey.
 */
package blackboard.platform.telephony;

/**
 * The user synchronization with the messaging service failed.
 */
public class SynchronizationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public enum ErrorKey
  {
    Other, InvalidCredentials
  }

  private final ErrorKey _errorKey;

  public SynchronizationException(ErrorKey errorKey)
  {
    // The key's name becomes the message, so InvalidCredentials gives the message
    // "InvalidCredentials".
    super(errorKey.name());
    _errorKey = errorKey;
  }

  public SynchronizationException(String message, Throwable cause, ErrorKey errorKey)
  {
    super(message, cause);
    _errorKey = errorKey;
  }

  public ErrorKey getErrorKey()
  {
    return _errorKey;
  }
}
