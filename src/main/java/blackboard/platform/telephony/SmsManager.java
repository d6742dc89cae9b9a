package blackboard.platform.telephony;

import java.util.Date;
import java.util.List;
import java.util.Set;

import blackboard.persist.Id;

/**
 * Sends text messages and text-to-voice calls to users' phones through the messaging gateway
 * (the web service client "Connect Message Gateway" and its proxy tool).
 */
public interface SmsManager
{
  /**
   * One message body for a set of users.
   */
  public static class Message
  {
    /**
     * The set is kept as passed in, not copied, so later changes to it reach the sender.
     */
    private final String _body;
    private final Set<Id> _targetUsers;

    public Message(String body, Set<Id> targetUsers)
    {
      _body = body;
      _targetUsers = targetUsers;
    }

    public String getBody()
    {
      return _body;
    }

    public Set<Id> getTargetUsers()
    {
      return _targetUsers;
    }
  }

  /**
   * A message whose users have no SMS number is skipped; the first failure stops the messages
   * after it.
   */
  public void sendTextMessages(List<Message> messages, Date sendDate) throws SmsInitializeSendException, SmsTransportLayerException;

  /**
   * language is sent to the gateway as given; isValidTextToVoiceLanguage checks only the server's
   * default locale.
   */
  public void sendTextToVoiceMessages(List<Message> messages, String language, Date sendDate) throws SmsInitializeSendException, SmsTransportLayerException;

  /** The gateway is integrated and the users are synchronized with it. */
  public boolean isSmsProviderAvailable();

  /** The gateway's web service client and proxy tool are registered. */
  public boolean isSmsProviderIntegrated();

  /** The default locale's language can be spoken (English or Spanish). */
  public boolean isValidTextToVoiceLanguage();

  /**
   * Lengths come from configuration; callers enforce them, the send methods do not.
   */
  public int getTextMsgMaxLength();

  public int getTextToVoiceMsgMaxLength();
}
