package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

/**
 * Object encapsulating data for a Nautlis Notification General Settings we keep in the DB
 */
@Table("eud_general_setting")
public class NotificationGeneralSetting extends AbstractIdentifiable
{
  /**
   * New settings default to not changeable by users unless the full constructor or
   * setCanUserChange says otherwise.
   */
  private static final boolean DEFAULT_CAN_USER_CHANGE_GENERAL_SETTINGS = false;
  
  /**
   * Required data type definition for persist.
   */
  public static final DataType DATA_TYPE = new DataType(NotificationGeneralSetting.class);

  @Column(value="owner_pk1", def="ownerUserId")
  @RefersTo(User.class)
  private Id _ownerUserId;

  @Column(value="setting_level", def="generalSettingLevel")
  private GeneralSettingLevel _generalSettingLevel;

  @Column(value="attribute_name", def="attributeName", multiByte=true)
  private String _attributeName;

  @Column(value="attribute_value", def="attributeValue", multiByte=true)
  private String _attributeValue;

  /**
   * The default applies to the no-argument constructor used by the persistence mapping when a
   * column value is absent.
   */
  @Column(value="can_user_change_ind", def="canUserChange")
  private boolean _canUserChange = DEFAULT_CAN_USER_CHANGE_GENERAL_SETTINGS;

  @Column(value="context_type", def="contextType")
  private NotificationMethodSetting.ContextType _contextType;
  
  /**
   * Class constructor.
   */
  public NotificationGeneralSetting()
  {
    super();
  } // NotificationGeneralSetting

  /**
   * Another Class constructor.
   * 
   * @param attributeName setting attribute name
   * @param attributeValue setting attribute value
   * @param settingLevel general setting level
   * @param userId owner user id
   * @param userChange can_user_change_ind.
   */
  public NotificationGeneralSetting(String attributeName, String attributeValue, GeneralSettingLevel settingLevel, Id userId, boolean userChange)
  {
    super();
    _ownerUserId = userId;
    _generalSettingLevel = settingLevel;
    _attributeName = attributeName;
    _attributeValue = attributeValue;
    _canUserChange = userChange;
  } // NotificationGeneralSetting


  /**
   * Sets ownerUserId
   * 
   * @param id
   */
  public void setOwnerUserId(Id id)
  {
    _ownerUserId = id;
  } // setOwnerUserId


  /**
   * Get ownerUserId
   * 
   * @return Id
   */
  public Id getOwnerUserId()
  {
    return _ownerUserId;
  } // getOwnerUserId


  /**
   * Gets general setting level
   * 
   * @return GeneralSettingLevel
   */
  public GeneralSettingLevel getGeneralSettingLevel()
  {
    return _generalSettingLevel;
  } // getGeneralSettingLevel


  /**
   * Sets general setting level
   * 
   * @param level
   */
  public void setGeneralSettingLevel(GeneralSettingLevel level)
  {
    _generalSettingLevel = level;
  } // setGeneralSettingLevel


  /**
   * Get attribute name
   * 
   * @return String
   */
  public String getAttributeName()
  {
    return _attributeName;
  } // getAttributeName


  public void setAttributeName(String name)
  {
    _attributeName = name;
  } // setAttributeName


  /**
   * Get attribute value.
   * 
   * @return
   */
  public String getAttributeValue()
  {
    return _attributeValue;
  } // getAttributeValue


  public void setAttributeValue(String value)
  {
    _attributeValue = value;
  } // setAttributeValue


  /**
   * Get user can change value.
   * 
   * @return
   */
  public boolean getCanUserChange()
  {
    return _canUserChange;
  } // getCanUserChange

  /**
   * Sets whether a user can change this setting
   * 
   * @param userChange
   */
  public void setCanUserChange(boolean userChange)
  {
    _canUserChange = userChange;
  } // setCanUserChange

  /** Get Lcocalized Attribute Name**/
  public String getLocalizedAttributeName()
  {
    return _localizedAttributeName;
  }

  /** Set Lcocalized Attribute Name**/
  public void setLocalizedAttributeName(String name)
  {
    _localizedAttributeName = name;
  }
  
  /** Context Type */
  public NotificationMethodSetting.ContextType getContextType()
  {
    return _contextType;
  }
  
  /** Set Context Type */
  public void setContextType(NotificationMethodSetting.ContextType type)
  {
    _contextType = type;
  }

  /**
   * This field has no column mapping, so it is not persisted, yet it takes part in equals and
   * hashCode; two settings loaded from the same row can compare unequal if only one has been
   * localized.
   */
  private String _localizedAttributeName;

  /**
   * Two objects are equal when their ids and field values are equal.
   * 
   * @param generalSetting
   *          The object to compare to
   * @return Whether or not the two objects are equal
   */
  @Override
  public boolean equals(Object generalSetting)
  {
    boolean isEqual = false;

    if (this == generalSetting)
    {
      isEqual = true;
    }
    else if (generalSetting instanceof NotificationGeneralSetting)
    {
      NotificationGeneralSetting setting = (NotificationGeneralSetting) generalSetting;

      // Equality needs the id and every field, including the localized name, to match; two unsaved
      // settings with null ids compare by field values alone.
      isEqual = (
          // Different id comparison
          (ObjectUtils.equals(this.getId(), setting.getId()))
          // Different fields comparison.
          && (ObjectUtils.equals(this._ownerUserId, setting._ownerUserId))
          && (ObjectUtils.equals(this._generalSettingLevel, setting._generalSettingLevel))
          && (StringUtil.isEqual(this._attributeName, setting._attributeName))
          && (StringUtil.isEqual(this._attributeValue, setting._attributeValue))
          && (StringUtil.isEqual(this._localizedAttributeName, setting._localizedAttributeName))
          && (this._canUserChange == setting._canUserChange) 
          && (ObjectUtils.equals(this._contextType, setting._contextType)));
    }

    return isEqual;
  }


  /**
   * @return int Hash code for this object.
   */
  @Override
  public int hashCode()
  {
    // Summing the field hashes makes the result independent of field order, so swapped values such
    // as name and value yield the same hash; multiplying by 31 does not change that. Overflow
    // wraps silently, which is fine for a hash.
    int hash = 31;

    // Every field compared in equals is hashed here, keeping equal objects at equal hash codes;
    // keep both lists in step when adding a field.
    int hashMod = ObjectUtils.hashCode(this.getId()) + ObjectUtils.hashCode(this._ownerUserId)
        + ObjectUtils.hashCode(this._generalSettingLevel)
        + ObjectUtils.hashCode(this._attributeName) + ObjectUtils.hashCode(this._attributeValue)
        + ObjectUtils.hashCode(Boolean.valueOf(this._canUserChange))
        + ObjectUtils.hashCode(this._localizedAttributeName)
        + ObjectUtils.hashCode(this._contextType);

    return hash * hashMod;
  }



  /*****************************************
   * Enum for settings level. They map to persist mapping key values in the db.
   * 
   *****************************************/
  @EnumValueMapping(values = { "A", "G" })
  public static enum GeneralSettingLevel
  {
    /**
     * "A",AdminEvent
     */
    ADMIN("A"),
    /**
     * "G",Global or user context level
     */
    USER_CONTEXT_GLOBAL("G");

    private String _mappingKey;


    /**
     * Constructor for enum
     * 
     * @param key
     */
    GeneralSettingLevel(String key)
    {
      _mappingKey = key;
    } // GeneralSettingLevel


    /**
     * Gets mapping key
     * 
     * @return String
     */
    public String getMappingKey()
    {
      return _mappingKey;
    } // getMappingKey


    /**
     * Get enum matching mapping key
     * 
     * @param key
     * @return GeneralSettingLevel
     */
    public static GeneralSettingLevel getSettingByKey(String key)
    {
      // Null or empty keys, and keys matching no constant, return null rather than throwing; the
      // match is case-sensitive.
      if (StringUtil.notEmpty(key))
      {
        for (GeneralSettingLevel type : values())
        {
          if (type.getMappingKey().equals(key))
          {
            return type;
          }
        }
      }

      return null;
    }// getSettingByKey

  }// GeneralSettingLevel

  // Admin general setting 

  /**
   * Administrator setting attributes
   * 
   */
  public enum AdminAttribute
  {
    /**
     * The default is the text "false", so readers must parse it as a boolean.
     */
    NOTIFICATION_ENABLED( "notification_enabled",
        Boolean.FALSE.toString(),
        false,
        "nautilus.general.settings.enable.notification"),
    /**
     * The "N" default corresponds to the NONE mapping key of EmailSettingValue.
     */
    EMAIL_SETTING( "email_setting",
        "N",
        false,
        "nautilus.general.settings.email.setting"),
    /**
     * The "N" default corresponds to the NONE mapping key of SmsSettingValue.
     */
    SMS_SETTING( "sms_setting",
        "N",
        false, "nautilus.general.settings.sms.setting"),
    T2V_SETTING( "t2v_setting",
        "N",
        false, "nautilus.general.settings.t2v.setting"),
    /**
     * The "A" default corresponds to ANYTIME in TimebandSettingValue, so the start and end times
     * below only matter once the band is set to restricted.
     */
    TIME_BAND_SETTING( "time_band_setting",
        "A",
        false,
        "nautilus.general.settings.timeband.setting"),
    /**
     * Times are kept as 24-hour "HH:mm" text; with the defaults the band runs from 07:00 to 19:00,
     * twelve hours.
     */
    TIME_BAND_START_TIME( "time_band_start_time",
        "07:00",
        false,
        "nautilus.general.settings.timeband.start_time"),
    TIME_BAND_END_TIME( "time_band_end_time",
        "19:00",
        false,
        "nautilus.general.settings.timeband.end_time"),
    DEFAULT_SEND_DIGEST_TIME("default_digest_time",
        "23:00",
        false,
        "nautilus.general.settings.email.default.digest.sent.time"),
    /**
     * Numeric defaults are stored as text; these two are the only attributes users may change by
     * default.
     */
    DAYS_BEFORE_REMOVE( "days_before_remove",
        "120",
        true,
        "nautilus.general.settings.cleanup.days.before.remove"),
    REMINDER_INTERVAL( "reminder_interval",
        "7",
        true,
        "nautilus.general.settings.reminder.interval");


    private String _name;
    private String _defaultValue;
    private boolean _defaultCanUserChange;
    private String _resourceKey;

    /**
     * Constructor for enum
     * 
     * @param name
     *          Setting name
     * @param defaultValue
     *          The default value
     */
    AdminAttribute(String name, String defaultValue, boolean defaultCanUserChange, String resourceKey)
    {
      _name = name;
      _defaultValue = defaultValue;
      _defaultCanUserChange = defaultCanUserChange;
      _resourceKey = resourceKey;
    }// AdminAttribute


    /**
     * Get attribute name.
     * 
     * @return
     */
    public String getName()
    {
      return _name;
    }// getName


    /**
     * Default value for the attribute.
     * 
     * @return String
     */
    public String getDefaultValue()
    {
      return _defaultValue;
    }// getDefaultValue


    /**
     * Can the user change the attribute value.
     * 
     * @return boolean
     */
    public boolean getDefaultCanUserChange()
    {
      return _defaultCanUserChange;
    }// getDefaultCanUserChange


    /**
     * The key to get attribute display name from a bundle.
     * 
     * @return String
     */
    public String getResourceKey()
    {
      return _resourceKey;
    }


    /**
     * To get AdminAttribute enum according to its name
     * 
     * @param name
     * @return AdminAttribute
     */
    public static AdminAttribute getAttributeByName(String name)
    {
      // Lookup compares the stored attribute name, not the constant name, so "email_setting"
      // matches while "EMAIL_SETTING" returns null.
      if (StringUtil.notEmpty(name))
      {
        for (AdminAttribute attr : values())
        {
          if (attr.getName().equals(name))
          {
            return attr;
          }
        }
      }

      return null;
    }//getAttributeByName

  }// AdminAttribute

  /**
   * Enum to represent the notification timeband setting value.
   * 
   */
  public enum TimebandSettingValue
  {
    RESTRICTED( "R",
        "nautilus.general.settings.timeband.restricted"),
    ANYTIME( "A",
        "nautilus.general.settings.timeband.anytime");

    private String _mappingKey;
    private String _resourceKey;


    /**
     * Constructor for enum
     * 
     * @param key
     * @param param
     */
    TimebandSettingValue(String key, String param)
    {
      _mappingKey = key;
      _resourceKey = param;
    } // TimebandSettingValue


    public String getMappingKey()
    {
      return _mappingKey;
    }


    public String getResourceKey()
    {
      return _resourceKey;
    }


    /**
     * Get the TimebandSettingValue enum object according to the key.
     * 
     * @param key
     * @return TimebandSettingValue
     */
    public static TimebandSettingValue getSettingValueByMappingKey(String key)
    {
      // Unknown, null or empty keys give null, so callers must handle a missing value themselves.
      if (StringUtil.notEmpty(key))
      {
        for (TimebandSettingValue settingValue : values())
        {
          if (settingValue.getMappingKey().equals(key))
          {
            return settingValue;
          }
        }
      }
      return null;
    }// getSettingValueByMappingKey
  }// TimebandSettingValue


  /**
   * Enum to represent the notification SMS setting value.
   * 
   */
  public enum SmsSettingValue
  {
    NONE( "N",
        "nautilus.general.settings.sms.none"),
    AVAILABLE( "A",
        "nautilus.general.settings.sms.available");

    private String _mappingKey;
    private String _resourceKey;


    /**
     * Constructor for enum
     * 
     * @param key
     * @param param
     */
    SmsSettingValue(String key, String param)
    {
      _mappingKey = key;
      _resourceKey = param;
    } // SmsSettingValue


    public String getMappingKey()
    {
      return _mappingKey;
    }


    public String getResourceKey()
    {
      return _resourceKey;
    }


    /**
     * Get the SmsSettingValue enum object according to the key.
     * 
     * @param key
     * @return SmsSettingValue
     */
    public static SmsSettingValue getSettingValueByMappingKey(String key)
    {
      // Unknown, null or empty keys give null; the match is case-sensitive.
      if (StringUtil.notEmpty(key))
      {
        for (SmsSettingValue settingValue : values())
        {
          if (settingValue.getMappingKey().equals(key))
          {
            return settingValue;
          }
        }
      }
      return null;
    }// getSettingValueByMappingKey


  }// SmsSettingValue


  /**
   * Enum to represent the notification T2V setting value.
   * 
   */
  public enum T2vSettingValue
  {
    NONE( "N",
        "nautilus.general.settings.t2v.none"),
    AVAILABLE( "A",
        "nautilus.general.settings.t2v.available");

    private String _mappingKey;
    private String _resourceKey;


    /**
     * Constructor for enum
     * 
     * @param key
     * @param param
     */
    T2vSettingValue(String key, String param)
    {
      _mappingKey = key;
      _resourceKey = param;
    } // T2vSettingValue


    public String getMappingKey()
    {
      return _mappingKey;
    }


    public String getResourceKey()
    {
      return _resourceKey;
    }


    /**
     * Get the T2vSettingValue enum object according to the key.
     * 
     * @param key
     * @return T2vSettingValue
     */
    public static T2vSettingValue getSettingValueByMappingKey(String key)
    {
      // Unknown, null or empty keys give null; the match is case-sensitive.
      if (StringUtil.notEmpty(key))
      {
        for (T2vSettingValue settingValue : values())
        {
          if (settingValue.getMappingKey().equals(key))
          {
            return settingValue;
          }
        }
      }
      return null;
    }// getSettingValueByMappingKey
  }// T2vSettingValue


  /**
   * Enum to represent the notification email setting value.
   * 
   */
  public enum EmailSettingValue
  {
    NONE( "N",
        "nautilus.general.settings.email.none"),
    INDIVIDUAL( "I",
        "nautilus.general.settings.email.individual"),
    DIGEST( "D",
        "nautilus.general.settings.email.digest");

    private String _mappingKey;
    private String _resourceKey;


    /**
     * Constructor for enum
     * 
     * @param key
     * @param param
     */
    EmailSettingValue(String key, String param)
    {
      _mappingKey = key;
      _resourceKey = param;
    } // EmailSettingValue


    public String getMappingKey()
    {
      return _mappingKey;
    }


    public String getResourceKey()
    {
      return _resourceKey;
    }


    /**
     * Get the email setting enum object according to the key.
     * 
     * @param key
     * @return EmailSettingValue
     */
    public static EmailSettingValue getSettingValueByMappingKey(String key)
    {
      // Unknown, null or empty keys give null, so a stored lowercase "d" does not resolve to
      // DIGEST.
      if (StringUtil.notEmpty(key))
      {
        for (EmailSettingValue settingValue : values())
        {
          if (settingValue.getMappingKey().equals(key))
          {
            return settingValue;
          }
        }
      }
      return null;
    }// getSettingValueByMappingKey

  }// EmailSettingValue

}// NotificationGeneralSetting
