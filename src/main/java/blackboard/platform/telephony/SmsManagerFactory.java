package blackboard.platform.telephony;

import blackboard.platform.telephony.impl.SmsManagerImpl;

/**
 * Hands out the SMS / text-to-voice sender.
 */
public class SmsManagerFactory
{
  /**
   * SmsManagerImpl keeps no fields, so every caller can share this one instance.
   */
  private static final SmsManager _manager = new SmsManagerImpl();

  public static SmsManager getInstance()
  {
    return _manager;
  }
}
