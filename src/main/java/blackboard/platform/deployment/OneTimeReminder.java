package blackboard.platform.deployment;

/**
 * Reminder for one-time messages.
 */
public class OneTimeReminder implements DeployableReminder
{
  private final String _fromAddress;
  private final String _subject;
  private final String _message;
  private final String _instrumentLink;
  
  /**
   * Creates a new one-time reminder handler from the provided components.
   * @param fromAddress
   *   From address for the message
   * @param subject
   *   The email's subject
   * @param message
   *   Message to send to the recipients
   * @param instrumentLink
   *   Instrument link message
   */
  public OneTimeReminder(String fromAddress, String subject, String message, String instrumentLink)
  {
    _fromAddress = fromAddress;
    _subject = subject;
    _message = message;
    _instrumentLink = instrumentLink;
  }

  @Override
  public String getFromAddress()
  {
    return _fromAddress;
  }

  @Override
  public String getSubject()
  {
    return _subject;
  }

  @Override
  public String getFormattedMessage()
  {
    // Returned as given, with no formatting applied, unlike deployment reminders, so callers pass
    // text that is already formatted.
    return _message;
  }

  /**
   * One-time reminders don't notify the deployment contacts.
   */
  @Override
  public boolean isNotifyDeploymentContacts()
  {
    return false;
  }

  @Override
  public String getInstLinkMessage()
  {
    return _instrumentLink;
  }
}
