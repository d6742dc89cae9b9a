package blackboard.platform.telephony;

/**
 * The messaging gateway could not be reached, or refused the messages.
 */
public class SmsTransportLayerException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * cause may be null, as when the gateway answers with a non-OK status.
   */
  public SmsTransportLayerException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
