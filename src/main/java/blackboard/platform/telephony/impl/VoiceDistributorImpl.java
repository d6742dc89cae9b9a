/*
 * Sends notifications as text-to-voice calls through the same SmsManager used for text messages,
 * and reports whether voice delivery can be used system-wide and per user. postNotifications
 * builds one message per DistributionMessage with generateMessageBody, picks a spoken language
 * from the default locale, and submits the batch in one call. generateMessageBody resolves the
 * body once, with full owner names and long dates, then cuts it to the voice length limit.
 * isEnabled requires the provider, a valid text-to-voice language and the admin voice setting, and
 * isEnabledForUser calls it before checking the user's voice number.
 */
package blackboard.platform.telephony.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManagerFactory;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsManager;
import blackboard.platform.telephony.SmsTransportLayerException;
import blackboard.util.ConnectUtils;
import blackboard.util.StringUtil;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Text to Voice implementation.
 */
public class VoiceDistributorImpl extends BaseTelephonyDistributorImpl
{
  /**
   * Distributor key reported in DistributorCharacteristics.
   */
  public static final String DIST_KEY = "TV";

  /**
   * Constructor
   *
   * @throws PersistenceException if a database error occurs
   */
  public VoiceDistributorImpl() throws PersistenceException
  {
    super();
  }

  @Override
  public void postNotifications(List<DistributionMessage> distributionMessages) throws DistributionException 
  {
    //Generate distribution messages
    List<SmsManager.Message> messages = new ArrayList<SmsManager.Message>();
    for(DistributionMessage info : distributionMessages)
    {
      SmsManager.Message msg = new SmsManager.Message(generateMessageBody(info.getInfo(), info.getMessage()), info.getTargetUsers());
      messages.add(msg);
    }
    
    SmsManager smsManager = getSmsManager();
    // The language comes from the system default locale, not the recipient's. A locale string
    // containing "es_", such as es_MX, selects Spanish; anything else, including a bare "es" with
    // no underscore, selects English.
    String locale = LocaleManagerFactory.getInstance().getDefaultLocale().getLocale();
    try
    {
      String language = null;
      if(locale.contains("es_")){
        language = "Spanish";
      }
      else {
        language = "English";
      }
      // On either send exception, a DistributionException is thrown with the localized
      // text-to-voice failure message and the original exception as the cause.
      smsManager.sendTextToVoiceMessages(messages, language, modifyForTimeRestrictions(new Date()));
    }
    catch (SmsInitializeSendException e)
    {
      String strMessage = getResourceBundle().getString("nautilus.t2v.distributor.failure");
      throw new DistributionException(strMessage, e);
    }
    catch (SmsTransportLayerException e)
    {
      String strMessage = getResourceBundle().getString("nautilus.t2v.distributor.failure");
      throw new DistributionException(strMessage, e);
    }
  }
  
  @Override
  public boolean isEnabled()
  {    
    //Call SmsManager to check if SMS/Text to Voice is properly configured and initialized
    SmsManager smsManager = getSmsManager();
    // Adds a text-to-voice language check to the provider check; only then is the admin voice
    // setting read, and only the AVAILABLE value returns true.
    if(smsManager.isSmsProviderAvailable() && smsManager.isValidTextToVoiceLanguage())
    {
      //Checks if setting is available
      NotificationGeneralSetting voiceGeneralSetting = 
        InternalNotificationStoreManagerFactory.getInstance().getGeneralSetting(NotificationGeneralSetting.AdminAttribute.T2V_SETTING, 
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
      NotificationGeneralSetting.T2vSettingValue voiceSetting = 
        NotificationGeneralSetting.T2vSettingValue.getSettingValueByMappingKey(voiceGeneralSetting.getAttributeValue());
      if(voiceSetting == NotificationGeneralSetting.T2vSettingValue.AVAILABLE)
      {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String isEnabledForUser(Id userId)
  {
    // No opt-out check is made here, unlike the SMS distributor. When voice is disabled, the id is
    // null, or a PersistenceException is logged, the result is null, which means no note.
    if(isEnabled())
    {
      try
      {
        if (null != userId)
        {
        //Check if the user has phone number (used for either voice or sms)
          if(StringUtil.isEmpty(ConnectUtils.getT2vNumber(userId, _syncMgr.getSynchronizationData())))
          {
            return getResourceBundle().getString("nautilus.t2v.distributor.user.note");
          }
          else
          {
            return null;
          }
        }
        else
        {
          return null;
        }
      } 
      catch (PersistenceException p)
      {
        LogServiceFactory.getInstance().logError("Error generating user id or loading user info from the database in t2v distributor.", p);
      }
    }
    return null;
  }
  
  @Override
  public boolean isNotificationAvailable(String sourceType, String eventType, Id userId, NotificationMethodSetting.ContextType contextType)
  {
    // A source and event type pair that matches any non-event method setting, ignoring case, is
    // unavailable; all other pairs are available whatever the user or context.
    boolean isAvailable = true;
    
    //Search through non-event method settings
    for(NotificationMethodSetting.NonEventMethodSetting setting : NotificationMethodSetting.NonEventMethodSetting.values())
    {
      //set as non-available if a non-event setting is found
      if(setting.getSourceType().equalsIgnoreCase(sourceType) &&
          setting.getEventType().equalsIgnoreCase(eventType))
      {
        isAvailable = false;
        break;
      }
    }
    
    return isAvailable;
  }
  
  @Override
  public String getDestination(Id userId)
  {
    try 
    {
      // Returns null when there is no synchronization data or after a logged PersistenceException.
      // Otherwise it returns the voice number joined with ", " and the delivery window, or the
      // localized no-phone text when the number is empty.
      ConnectSynchronizationData syncData = ConnectSynchronizationManagerFactory.getInstance().getSynchronizationData();
      if (null == syncData)
      {
        return null;
      }
      
      String voiceNumber = ConnectUtils.getT2vNumber(userId, syncData);
      
      if (StringUtil.notEmpty(voiceNumber))
      {
        return voiceNumber + ", " + ConnectUtils.getSmsT2vDeliveryWindow();
      }
      else
      {
        return BundleManagerFactory.getInstance().getBundle("nautilus").getString("nautilus.customization.general.sms.t2v.no.phone");
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Error while generating user id from user id string to get T2V distributor destination", pe);
      return null;
    }
  }
  
  @Override
  protected String generateMessageBody(NotificationDistributionInfo info, SimpleMessage message)
  {
    String retVal = null;
    
    SmsManager smsManager = getSmsManager();
    info = formatDates(info);
    // The owner is rewritten to the long name form, and the resolver is built only after both
    // changes so that they appear in the resolved text.
    info = useFullNames(info);
    // get an resolver for the message token and NotificationDistributionInfo
    Resolver resolver = DistributionMessageFormatter.getResolver(info);
    // get the message body
    String body = message.getBody();
    // resolve all the items and remove any invalid characters
    retVal = resolver.resolve(body);
    // There is a single resolve pass here, with no shortening of course or owner names as in the
    // SMS distributor.
    retVal = removeInvalidChars(retVal);
    // Set length to current or predetermined maximum length
    if(retVal.length() > smsManager.getTextToVoiceMsgMaxLength()){
          // Over-long text is cut to one less than the maximum: with a limit of 200, a
          // 250-character result becomes 199 characters, while a 200-character result is kept
          // whole.
          retVal = retVal.substring(0, smsManager.getTextToVoiceMsgMaxLength()-1);
    }
    return retVal;
  }

  /**
   * Changes owner to include full names instead of first initial only
   * @param info the distribution info to update
   * @return the same info with the owner name in long form
   */
  private NotificationDistributionInfo useFullNames(NotificationDistributionInfo info)
  {
    // Changes and returns the same info object, so the caller's reference and the returned one are
    // the same.
    info.setOwner(formatOwnerName(info, BbLocale.Name.LONG));
    return info;
  }

  @Override
  protected String formatDate(Calendar date, BbLocale locale)
  {
    String dateValue = "";
    if(date != null)
    {
      // A null date gives the empty string; otherwise the locale's long date style is used.
      dateValue = locale.formatDate(date.getTime(), BbLocale.Date.LONG);
    }
    return dateValue;
  }

  @Override
  public DistributorCharacteristics getDistributorCharacteristics() 
  {
    // Built the same way as in the SMS distributor, but with the t2v label keys and the voice
    // settings key.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus_messages");
    HashMap<String, String> labels = new HashMap<String, String>();
    labels.put("distributorName", bundle.getString("nautilus.t2v.distributor.name"));
    labels.put("distributorDestinationLabel", bundle.getString("nautilus.t2v.distributor.destinationLabel"));
    return new DistributorCharacteristics(DIST_KEY, "nautilus.settings.method.voice", false, 3,
        getAdminSettingAvailablityMap(),labels);
  }
  
  /**
   * Returns the admin setting availability map for t2v
   * @return HashMap
   */
  private static HashMap<String,Boolean> getAdminSettingAvailablityMap()
  {
    // A new map is built on every call, with one entry per AdminSetting value keyed by sName(), so
    // every enum value is covered.
    HashMap<String,Boolean> adminSettingMap = new HashMap<String,Boolean>();
    
    //Build map based on settings in DistributorCharacteristics
    for(DistributorCharacteristics.AdminSetting adminSetting : DistributorCharacteristics.AdminSetting.values())
    {
      //Only AlwaysOff and DefaultOff are flagged true
      if(adminSetting != DistributorCharacteristics.AdminSetting.AlwaysOff && 
          adminSetting != DistributorCharacteristics.AdminSetting.DefaultOff)
      {
        adminSettingMap.put(adminSetting.sName(), false);
      }
      else
      {
        adminSettingMap.put(adminSetting.sName(), true);
      }
    }
    
    return adminSettingMap;
  }
}
