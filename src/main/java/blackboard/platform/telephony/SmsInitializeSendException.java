package blackboard.platform.telephony;

/**
 * Messages cannot be sent because the messaging provider is not set up.
 */
public class SmsInitializeSendException extends Exception
{
  private static final long serialVersionUID = 1L;

  public enum ErrorKey
  {
    NoSmsProviderIntegrated, NoSynchronizationData
  }

  private final ErrorKey _errorKey;

  public SmsInitializeSendException(ErrorKey errorKey)
  {
    // The message is the key's name, e.g. "NoSmsProviderIntegrated". Callers should branch on
    // getErrorKey().
    super(errorKey.name());
    _errorKey = errorKey;
  }

  public ErrorKey getErrorKey()
  {
    return _errorKey;
  }
}
