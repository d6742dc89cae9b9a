/*
 * Static helpers for SMS and text-to-voice messaging: a log chosen once at class load, a
 * properties file read from the config directory, lookup of the message gateway's web service
 * client and proxy tool, per-user phone numbers read from configurable user fields, and localized
 * text for the admin delivery time band. The properties and the invalid-character string are kept
 * in static fields after their first read and are never cleared, so later edits to the file are
 * not seen by this class. The delivery-window text is built from the start and end time-band
 * getters, which both go through formatTime.
 */
package blackboard.util;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.impl.NotificationSettingsHelper;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsRuntimeException;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class ConnectUtils
{
  public static final String IMPORTER_URL_PROPERTY = "connect.importer.url";
  public static final String INVALID_MESSAGING_CHARS_PROPERTY = "connect.invalid.message.characters";
  public static final String SAM_SERVICE_PATH = "connect.services.sam.path";
  public static final String CONTACT_SERVICE_PATH = "connect.services.contacts.path";
  private static final String BUNDLE = "nautilus";

  /**
   * Filled on the first call to getInvalidConnectCharacters; if the property is absent it stays
   * null and the lookup is repeated on every call.
   */
  private static String _messagingInvalidChars = null;

  /**
   * Loaded once by getConnectProperties and never reloaded or reset.
   */
  private static Properties _connectProperties;

  private static Log _log;

  static
  {
    // Prefer the log configured under "sms"; the null check falls back to the default log when no
    // such log is configured.
    _log = LogServiceFactory.getInstance().getConfiguredLog("sms");

    if (_log == null)
    {
      _log = LogServiceFactory.getInstance().getDefaultLog();
    }
  }

  public static Log getLog()
  {
    return _log;
  }

  public static String getInvalidConnectCharacters()
  {
    if (_messagingInvalidChars == null)
    {
      // Goes through getConnectProperties, so the first call here can throw SmsRuntimeException if
      // the file cannot be loaded.
      _messagingInvalidChars = getConnectProperties().getProperty(INVALID_MESSAGING_CHARS_PROPERTY);
    }
    return _messagingInvalidChars;
  }

  public static WsClientProxyTool getWsClientProxyTool() throws SmsInitializeSendException
  {
    // The gateway client is looked up by fixed names. A missing client and a missing proxy tool
    // for it raise the same NoSmsProviderIntegrated error, so callers cannot tell which lookup
    // failed.
    WsClient wsClient = WebserviceConfiguration.getClientByName("Blackboard", "Connect Message Gateway");
    if (wsClient == null)
    {
      throw new SmsInitializeSendException(SmsInitializeSendException.ErrorKey.NoSmsProviderIntegrated);
    }

    ProxyTool proxyTool = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(wsClient.getId());
    if (proxyTool == null)
    {
      throw new SmsInitializeSendException(SmsInitializeSendException.ErrorKey.NoSmsProviderIntegrated);
    }

    return new ConnectUtils.WsClientProxyTool(proxyTool, wsClient);
  }

  /**
   * Pairs the proxy tool with the web service client it was loaded for, so one lookup gives
   * callers both.
   */
  public static class WsClientProxyTool
  {
    private final ProxyTool _proxyTool;
    private final WsClient _wsClient;

    public WsClientProxyTool(ProxyTool proxyTool, WsClient wsClient)
    {
      _proxyTool = proxyTool;
      _wsClient = wsClient;
    }

    public ProxyTool getProxyTool()
    {
      return _proxyTool;
    }

    public WsClient getWsClient()
    {
      return _wsClient;
    }
  }

  public static Properties getConnectProperties()
  {
    if (_connectProperties == null)
    {
      // The path is the Blackboard directory followed by
      // config/internal/connect-config.properties. On a load failure the field stays null, so the
      // next call tries again.
      File distributorPropertiesFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir()
          + File.separator + "config" + File.separator + "internal" + File.separator, "connect-config.properties");
      try
      {
        _connectProperties = FileUtil.loadPropertiesFromFile(distributorPropertiesFile);
      }
      catch (InitializationException ie)
      {
        throw new SmsRuntimeException("Error retrieving the connect properties file", ie);
      }
    }

    return _connectProperties;
  }

  public static String getSmsNumber(Id userId, ConnectSynchronizationData syncData) throws PersistenceException
  {
    String fieldName = syncData.getSmsPhoneField();
    // The field name comes from the synchronization data. The loaded value is cast to String, so
    // the mapped field must hold text.
    return (String) getObjectValueFromUserFieldName(userId, fieldName);
  }

  public static String getT2vNumber(Id userId, ConnectSynchronizationData syncData) throws PersistenceException
  {
    String fieldName = syncData.getT2vPhoneField();
    return (String) getObjectValueFromUserFieldName(userId, fieldName);
  }

  public static String getSmsT2vStartTimeBand()
  {

    // Reads the admin-level start of the time band. formatTime returns null when no value is
    // stored.
    NotificationGeneralSetting timebandStart = NotificationSettingsHelper.getGeneralSetting(
        NotificationGeneralSetting.AdminAttribute.TIME_BAND_START_TIME,
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);

    return formatTime(timebandStart.getAttributeValue());

  }

  public static String getSmsT2vEndTimeBand()
  {

    NotificationGeneralSetting timebandEnd = NotificationSettingsHelper.getGeneralSetting(
        NotificationGeneralSetting.AdminAttribute.TIME_BAND_END_TIME,
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    return formatTime(timebandEnd.getAttributeValue());

  }

  /**
   * Turns a 24-hour "HH:mm" value into the current locale's short time format. For example,
   * "17:30" sets hour 17 and minute 30 on today's date and is then formatted by the locale. Null
   * or empty input returns null. Text without a colon throws ArrayIndexOutOfBoundsException, and
   * non-numeric parts throw NumberFormatException.
   */
  private static String formatTime(String timeStr)
  {
    if (StringUtil.notEmpty(timeStr))
    {
      String[] parts = timeStr.split(":");

      int starthrs = Integer.parseInt(parts[0]);
      int startmins = Integer.parseInt(parts[1]);

      // Only the hour and minute are overwritten; the date part stays at today.
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.set(Calendar.HOUR_OF_DAY, starthrs);
      calendar.set(Calendar.MINUTE, startmins);
      String startTime = LocaleManagerFactory.getInstance().getLocale().formatTime(calendar.getTime(),
          BbLocale.Time.SHORT);

      return startTime;

    }

    return null;
  }

  /**
   * Get appropriate text describing sms phone time-band delivery window
   * 
   * @return String
   */
  public static String getSmsT2vDeliveryWindow()
  {

    NotificationGeneralSetting setting = NotificationSettingsHelper.getGeneralSetting(
        NotificationGeneralSetting.AdminAttribute.TIME_BAND_SETTING,
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    // Only the RESTRICTED mapping key produces the range message, with the formatted start and end
    // times as its two arguments. A null or any other value gives the no-range message. If either
    // time is empty, null is passed as that argument.
    if (setting.getAttributeValue() != null
        && setting.getAttributeValue().equals(NotificationGeneralSetting.TimebandSettingValue.RESTRICTED.getMappingKey()))
    {
      String startTimeBand = getSmsT2vStartTimeBand();
      String endTimeBand = getSmsT2vEndTimeBand();
      String[] args = { startTimeBand, endTimeBand };
      return BundleManagerFactory.getInstance().getBundle(BUNDLE)
          .getString("nautilus.customization.general.sms.t2v.specific.dateRange", args);
    }
    else
    {
      return BundleManagerFactory.getInstance().getBundle(BUNDLE)
          .getString("nautilus.customization.general.sms.t2v.no.dateRange");
    }
  }

  /**
   * Loads the user through a map filtered to the id and the requested field, then reads that field
   * back by its mapping name. If that load raises KeyNotFoundException, the user is loaded again
   * with loadByIdIgnoreRowStatus, and any exception from that call propagates.
   */
  public static Object getObjectValueFromUserFieldName(Id userId, String fieldName) throws PersistenceException
  {
    // Limits the load to the id and the requested field; fieldName must be a name known to
    // UserDbMap.
    FilteredDbObjectMap filteredUserMap = new FilteredDbObjectMap(UserDbMap.MAP, new String[] { "id", fieldName });

    User user = null;
    try
    {
      user = UserDbLoader.Default.getInstance().loadById(userId, null, false, filteredUserMap);
    }
    catch (KeyNotFoundException knfe)
    {
      // fall back to loading the user regardless of row status
      user = UserDbLoaderEx.Default.getInstance().loadByIdIgnoreRowStatus(userId);
    }
    // On the fallback path the user came from a loader that takes no filtered map, so the field is
    // read from that object.
    return UserDbMap.MAP.getTargetValue(user, fieldName);
  }
}
