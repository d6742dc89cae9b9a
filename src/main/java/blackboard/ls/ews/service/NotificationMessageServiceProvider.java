package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationMessenger;

/**
 * Hands a notification to the message service of one channel (e-mail or course message).
 */
public class NotificationMessageServiceProvider
{
  private final NotificationMessageService _service;

  /**
   * Private, so instances come only from the two factories, and each wraps one channel's singleton
   * service.
   */
  private NotificationMessageServiceProvider(NotificationMessageService service)
  {
    _service = service;
  }

  public static NotificationMessageServiceProvider newEmailMessageService()
  {
    return new NotificationMessageServiceProvider(EmailMessageService.getInstance());
  }

  public static NotificationMessageServiceProvider newBbMessageService()
  {
    return new NotificationMessageServiceProvider(BbMessageService.getInstance());
  }

  public void send(NotificationMessenger nm)
  {
    _service.send(nm);
  }

  /**
   * The text that separates recipients in a list of them.
   */
  public String getSeparator()
  {
    // The same constant is returned whichever channel's service this provider wraps.
    return NotificationMessageService.NAME_SEPARATOR_RECEIPT_EMAIL;
  }
}
