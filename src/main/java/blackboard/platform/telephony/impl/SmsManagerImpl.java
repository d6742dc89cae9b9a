/*
 * Sends text and text-to-voice messages. Each call resolves the gateway URL and the
 * synchronization data once, then posts each message as a form to that URL with the comma-joined
 * phone numbers of its recipients. A send stops at the first failure, so messages earlier in the
 * list may already have gone out. The availability checks reuse the same lookups: the gateway
 * counts as integrated when the proxy tool can be fetched, and as available when synchronization
 * data also loads. Maximum lengths come from the connect properties, with fixed defaults.
 */
package blackboard.platform.telephony.impl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManagerFactory;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsManager;
import blackboard.platform.telephony.SmsTransportLayerException;
import blackboard.util.ConnectUtils;
import blackboard.util.StringUtil;

/**
 * Sends the messages to the messaging gateway: one HTTP POST a message to the gateway proxy
 * tool's server URL plus connect.services.sam.path (connect-config.properties), with the phone
 * numbers of the users that have one in the synchronized phone field.
 */
public class SmsManagerImpl implements SmsManager
{
  /**
   * Property keys read by the two max-length getters; their values are parsed as trimmed integers.
   */
  static final String TEXT_MAX_LENGTH_PROPERTY = "connect.sms.max.length";
  static final String VOICE_MAX_LENGTH_PROPERTY = "connect.t2v.max.length";

  /**
   * SMS sends pass no language, so the language field is posted empty.
   */
  public void sendTextMessages(List<Message> messages, Date sendDate) throws SmsInitializeSendException, SmsTransportLayerException
  {
    send(messages, "SMS", null, sendDate);
  }

  public void sendTextToVoiceMessages(List<Message> messages, String language, Date sendDate)
    throws SmsInitializeSendException, SmsTransportLayerException
  {
    send(messages, "T2V", language, sendDate);
  }

  /**
   * The proxy tool lookup runs first, so an unregistered gateway fails before synchronization data
   * is loaded; both problems surface as SmsInitializeSendException before any request goes out.
   */
  private void send(List<Message> messages, String type, String language, Date sendDate)
    throws SmsInitializeSendException, SmsTransportLayerException
  {
    ConnectUtils.WsClientProxyTool gateway = ConnectUtils.getWsClientProxyTool();
    ConnectSynchronizationData syncData = getSyncData();
    if (syncData == null)
    {
      throw new SmsInitializeSendException(SmsInitializeSendException.ErrorKey.NoSynchronizationData);
    }
    String url = gateway.getProxyTool().get_server_to_server_baseurl();
    // Falls back to the base URL only when the server-to-server one is null or empty; with no path
    // property set, the base URL is used unchanged.
    if (StringUtil.isEmpty(url))
    {
      url = gateway.getProxyTool().get_baseurl();
    }
    url = url + ConnectUtils.getConnectProperties().getProperty(ConnectUtils.SAM_SERVICE_PATH, "");
    // Locale.US keeps the digits ASCII whatever the default locale; the JVM default time zone
    // applies and no offset is written.
    String when = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(sendDate);

    // One client serves every message of this call; each request gives back its connection in the
    // finally block below.
    HttpClient client = new HttpClient();
    for (Message message : messages)
    {
      List<String> numbers = new ArrayList<String>();
      try
      {
        for (Id userId : message.getTargetUsers())
        {
          // Text-to-voice recipients are looked up with a different number than SMS recipients;
          // users whose number is null or empty are left out.
          String number = "T2V".equals(type) ? ConnectUtils.getT2vNumber(userId, syncData)
                                             : ConnectUtils.getSmsNumber(userId, syncData);
          if (StringUtil.notEmpty(number))
          {
            numbers.add(number);
          }
        }
      }
      catch (PersistenceException e)
      {
        // A lookup failure aborts the whole send, including the messages later in the list.
        throw new SmsTransportLayerException("Could not load the phone numbers of the recipients", e);
      }
      if (numbers.isEmpty())
      {
        // A message with no reachable recipient is skipped without a request and does not fail the
        // send.
        continue;
      }
      PostMethod post = new PostMethod(url);
      // All recipients go in one "to" field, so numbers a and b become "a,b".
      post.setRequestBody(new NameValuePair[] {
          new NameValuePair("type", type),
          new NameValuePair("institution", syncData.getInstitutionSisCode()),
          new NameValuePair("user", syncData.getConnectUserName()),
          new NameValuePair("to", StringUtil.join(numbers.toArray(new String[numbers.size()]), ",")),
          new NameValuePair("language", language == null ? "" : language),
          new NameValuePair("sendAt", when),
          new NameValuePair("body", message.getBody()) });
      try
      {
        int status = client.executeMethod(post);
        // Any status other than 200, including other 2xx codes, counts as a refusal and ends the
        // send.
        if (status != HttpStatus.SC_OK)
        {
          throw new SmsTransportLayerException("The messaging gateway answered " + status, null);
        }
      }
      catch (IOException e)
      {
        throw new SmsTransportLayerException("The messaging gateway could not be reached at " + url, e);
      }
      finally
      {
        // Runs on success and on both failure paths, so the connection is always returned.
        post.releaseConnection();
      }
    }
  }

  private ConnectSynchronizationData getSyncData() throws SmsInitializeSendException
  {
    try
    {
      return ConnectSynchronizationManagerFactory.getInstance().getSynchronizationData();
    }
    catch (PersistenceException e)
    {
      // A persistence failure is reported as null, which send turns into NoSynchronizationData and
      // the availability check turns into false.
      return null;
    }
  }

  public boolean isSmsProviderIntegrated()
  {
    try
    {
      // Only whether this throws matters; an SmsInitializeSendException from it is read as not
      // integrated.
      ConnectUtils.getWsClientProxyTool();
      return true;
    }
    catch (SmsInitializeSendException e)
    {
      return false;
    }
  }

  public boolean isSmsProviderAvailable()
  {
    try
    {
      // Short-circuits, so synchronization data is loaded only when the gateway is integrated.
      return isSmsProviderIntegrated() && getSyncData() != null;
    }
    catch (SmsInitializeSendException e)
    {
      return false;
    }
  }

  public boolean isValidTextToVoiceLanguage()
  {
    // Checks the JVM default locale, not any user's locale, so es_MX passes and fr_FR does not.
    String language = Locale.getDefault().getLanguage();
    return "en".equals(language) || "es".equals(language);
  }

  public int getTextMsgMaxLength()
  {
    // A blank or non-numeric property value makes Integer.parseInt throw NumberFormatException.
    return Integer.parseInt(ConnectUtils.getConnectProperties().getProperty(TEXT_MAX_LENGTH_PROPERTY, "160").trim());
  }

  public int getTextToVoiceMsgMaxLength()
  {
    // Same parsing as the text limit, with a default of 1000.
    return Integer.parseInt(ConnectUtils.getConnectProperties().getProperty(VOICE_MAX_LENGTH_PROPERTY, "1000").trim());
  }
}
