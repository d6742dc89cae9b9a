/*
 * Sends notifications as text messages and reports whether the text channel can be used, both
 * system-wide and for one user. postNotifications turns each DistributionMessage into an
 * SmsManager.Message whose body comes from generateMessageBody. It then hands the whole batch to
 * the base class's SmsManager in one call. generateMessageBody fits the resolved text into the SMS
 * length limit by shortening the course name, then the sender name, then cutting the text.
 * isEnabled checks that the provider is available and that the admin SMS setting allows it, and
 * isEnabledForUser builds on it to explain why a user cannot receive texts.
 */
package blackboard.platform.telephony.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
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
 * SMS (Text Message) distributor implementation.
 */
public class SmsDistributorImpl extends BaseTelephonyDistributorImpl
{
  /**
   * Distributor key used both for the per-user opt-out lookup in isEnabledForUser and as the
   * identifier passed to DistributorCharacteristics.
   */
  public static final String DIST_KEY = "TM";
  /**
   * Course names longer than this are shortened in the first fitting pass of generateMessageBody;
   * because the cut is substring(0, 15 - 1), a 20-character name keeps only its first 14
   * characters.
   */
  private static final int CHOPPED_COURSE_NAME_LENGTH = 15;

  /**
   * Constructor
   *
   * @throws PersistenceException if a database error occurs
   */
  public SmsDistributorImpl() throws PersistenceException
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
      // Each body is resolved and length-fitted on its own, so one over-long message does not
      // shorten the others in the batch.
      SmsManager.Message msg = new SmsManager.Message(generateMessageBody(info.getInfo(), info.getMessage()), info.getTargetUsers());
      messages.add(msg);
    }
    
    SmsManager smsManager = getSmsManager();
    try
    {
      // All messages go out in a single send, scheduled at the current time as adjusted by
      // modifyForTimeRestrictions. Both send exceptions become a DistributionException with the
      // same localized failure text, and the original exception is kept as the cause.
      smsManager.sendTextMessages(messages, modifyForTimeRestrictions(new Date()));
    }
    catch (SmsInitializeSendException e)
    {
      String strMessage = getResourceBundle().getString("nautilus.sms.distributor.failure");
      throw new DistributionException(strMessage, e);
    }
    catch (SmsTransportLayerException e)
    {
      String strMessage = getResourceBundle().getString("nautilus.sms.distributor.failure");
      throw new DistributionException(strMessage, e);
    }
  }
  
  @Override
  public boolean isEnabled()
  {
    //Call SmsManager to check if SMS is properly configured and initialized
    SmsManager smsManager = getSmsManager();
    // Both conditions must hold: the provider must be available and the admin-level SMS setting
    // must map to AVAILABLE; any other setting value, or no provider, yields false.
    if(smsManager.isSmsProviderAvailable())
    {
      //Checks if setting is available
      NotificationGeneralSetting smsGeneralSetting = 
        InternalNotificationStoreManagerFactory.getInstance().getGeneralSetting(NotificationGeneralSetting.AdminAttribute.SMS_SETTING, 
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
      NotificationGeneralSetting.SmsSettingValue smsSetting = 
        NotificationGeneralSetting.SmsSettingValue.getSettingValueByMappingKey(smsGeneralSetting.getAttributeValue());
      if(smsSetting == NotificationGeneralSetting.SmsSettingValue.AVAILABLE)
      {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String isEnabledForUser(Id userId)
  {
    // A null return means there is no note to show. Null is also returned for a null id and after
    // a logged PersistenceException.
    String retVal = null;
    try
    {
      if (null == userId)
      {
        return retVal;
      }
      
      //If the user has opted out of receiving notifications this way, return the opt-out note
      if(!DistributionManagerFactory.getInstance().isDistributorAvailable(DIST_KEY, userId))
      {
        // The opt-out check runs before isEnabled, so an opted-out user gets the opt-out note even
        // when SMS is switched off system-wide.
        return getResourceBundle().getString("nautilus.sms.distributor.optout.note");
      }
      //Check if the user has an SMS number
      if(isEnabled())
      {
        // The missing-number note is returned only while SMS is enabled; when it is disabled, a
        // user without a number still gets null.
        if (StringUtil.isEmpty(ConnectUtils.getSmsNumber(userId, _syncMgr.getSynchronizationData())))
        {
          return getResourceBundle().getString("nautilus.sms.distributor.user.note");
        }
      }
    } 
    catch (PersistenceException p)
    {
      LogServiceFactory.getInstance().logError("Error generating user id or loading user info from the database in sms distributor.", p);
    }
    return retVal;
  }
  
  @Override
  public boolean isNotificationAvailable(String sourceType, String eventType, Id userId, NotificationMethodSetting.ContextType contextType)
  {
    // Returns false when the source and event type pair matches any non-event method setting,
    // compared case-insensitively; every other pair counts as available.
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
  protected String generateMessageBody(NotificationDistributionInfo info, SimpleMessage message)
  {
    String retVal = null;
    SmsManager smsManager = getSmsManager();
    // The info object is changed below (course name, owner), and the resolver is rebuilt from it
    // after each change so the next pass sees the shortened values.
    info = formatDates(info);
    // get an resolver for the message token and NotificationDistributionInfo
    Resolver resolver = DistributionMessageFormatter.getResolver(info);
    
    String body = message.getBody();
    
    // if the message body is not null then format it and remove any invalid characters
    if (body != null)
    {
      // Gracefully try to trim based on numbers of cases below to appropriate max length
      for(int i=0; i < 3; i++)
      {
        retVal = resolver.resolve(body);
        retVal = removeInvalidChars(retVal);
        if(retVal.length() <= smsManager.getTextMsgMaxLength()){
          return retVal;
        }
        // below needs to go through all the items and resolve all the items
        // there are three params; 
        // 1. course name (chopped when longer than 15 characters)
        // 2. current first and last name
        // 3. message (total length)
        switch(i){
          case 0:
            if((null != info.getCourseName()) && (info.getCourseName().length() > CHOPPED_COURSE_NAME_LENGTH)){
              info.setCourseName(info.getCourseName().substring(0, CHOPPED_COURSE_NAME_LENGTH-1));
            }
            break;
          case 1:
            if((info.getOwner() != null))
            {
              String sendersName = formatOwnerName(info, BbLocale.Name.GIVEN_INITIAL_FAMILY_NAME);
              info.setOwner(sendersName);
            }
            break;
          case 2:
            // Cuts to one less than the maximum length; case 2 has no break and falls into
            // default, which does nothing more.
            retVal = retVal.substring(0, smsManager.getTextMsgMaxLength() - 1 );
          default:
            break;
        }
        // get the resolver again.
        resolver = DistributionMessageFormatter.getResolver(info);
      }
    }
    // Null when the body is null, otherwise the text cut by the third pass.
    return retVal;
  }

  @Override
  protected String formatDate(Calendar date, BbLocale locale)
  {
    // A null date becomes the empty string; otherwise the locale's short date style is used.
    String dateValue = "";
    if(date != null)
    {
      dateValue = locale.formatDate(date.getTime(), BbLocale.Date.SHORT);
    }
    return dateValue;
  }

  @Override
  public String getDestination(Id userId) 
  {
    try 
    {
      // Returns null when there is no synchronization data or after a logged PersistenceException.
      // Otherwise it returns the number followed by ", " and the delivery window, or a localized
      // no-phone text when the user has no number.
      ConnectSynchronizationData syncData = ConnectSynchronizationManagerFactory.getInstance().getSynchronizationData();
      if(null == syncData)
      {
        return null;
      }
      
      String phoneNumber = ConnectUtils.getSmsNumber(userId, syncData);

      if(StringUtil.notEmpty(phoneNumber))
      {
        return phoneNumber + ", " + ConnectUtils.getSmsT2vDeliveryWindow();
      }
      else
      {
        return BundleManagerFactory.getInstance().getBundle("nautilus").getString("nautilus.customization.general.sms.t2v.no.phone");
      }
    } 
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Error while generating user id from user id string to get SMS distributor destination", pe);
      return null;
    }
  }

  @Override
  public DistributorCharacteristics getDistributorCharacteristics() 
  {
    // Both labels come from the nautilus_messages bundle under fixed keys.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus_messages");
    HashMap<String, String> labels = new HashMap<String, String>();
    labels.put("distributorName", bundle.getString("nautilus.sms.distributor.name"));
    labels.put("distributorDestinationLabel", bundle.getString("nautilus.sms.distributor.destinationLabel"));
    return new DistributorCharacteristics(DIST_KEY, "nautilus.settings.method.sms", false, 2, 
        getAdminSettingAvailablityMap(), labels);
  }
  
  /**
   * Returns the admin setting availability map for sms
   * @return HashMap
   */
  private static HashMap<String,Boolean> getAdminSettingAvailablityMap()
  {
    // A new map is built on every call, with one entry per AdminSetting value keyed by sName(), so
    // the map covers the whole enum.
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
