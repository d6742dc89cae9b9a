package blackboard.platform.telephony;

/**
 * An SMS / text-to-voice failure that callers are not made to handle (missing configuration).
 */
public class SmsRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so it can pass through callers without a throws clause.
   */
  public SmsRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
