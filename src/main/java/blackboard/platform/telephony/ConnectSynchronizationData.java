/*
 * Mutable holder for the messaging-service synchronization settings; the static get*Key methods
 * give the fixed registry key of each stored setting, and the instance fields carry values in and
 * out of ConnectSynchronizationManager.
 */
package blackboard.platform.telephony;

import java.util.Calendar;

/**
 * The settings of the user synchronization with the messaging service, kept in system_registry
 * under the get*Key() names (the password is not stored).
 */
public class ConnectSynchronizationData
{
  private String _connectUserName;
  private String _connectUserPassword;
  private String _institutionSisCode;
  private String _smsPhoneField;
  private String _t2vPhoneField;
  /**
   * Stored under getLastSynchronzationDateKey(); as a Calendar it carries its time zone along with
   * the instant.
   */
  private Calendar _lastSynchronzationDate;

  /**
   * Key names are fixed strings, so renaming one leaves values already saved under the old name
   * unread.
   */
  public static String getConnectUserNameKey()
  {
    return "connect.sync.user_name";
  }

  public static String getInstitutionSisCodeKey()
  {
    return "connect.sync.institution_sis_code";
  }

  public static String getSmsPhoneFieldKey()
  {
    return "connect.sync.sms_phone_field";
  }

  public static String getT2vPhoneFieldKey()
  {
    return "connect.sync.t2v_phone_field";
  }

  public static String getLastSynchronzationDateKey()
  {
    return "connect.sync.last_sync_date";
  }

  public String getConnectUserName() { return _connectUserName; }
  public void setConnectUserName(String s) { _connectUserName = s; }
  public String getConnectUserPassword() { return _connectUserPassword; }
  public void setConnectUserPassword(String s) { _connectUserPassword = s; }
  public String getInstitutionSisCode() { return _institutionSisCode; }
  public void setInstitutionSisCode(String s) { _institutionSisCode = s; }
  public String getSmsPhoneField() { return _smsPhoneField; }
  public void setSmsPhoneField(String s) { _smsPhoneField = s; }
  public String getT2vPhoneField() { return _t2vPhoneField; }
  public void setT2vPhoneField(String s) { _t2vPhoneField = s; }
  /**
   * The accessors keep and return the same object without copying it, so changing the Calendar
   * after set also changes this holder.
   */
  public Calendar getLastSynchronzationDate() { return _lastSynchronzationDate; }
  public void setLastSynchronzationDate(Calendar c) { _lastSynchronzationDate = c; }
}
