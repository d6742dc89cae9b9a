package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * This persists an end user's method setting preferences for a particular source module
 */
@Table("eud_method_setting")
public class NotificationMethodSetting extends AbstractIdentifiable
{
  /**
   * Type key used by the persistence layer to identify this entity; it is built from the class, so
   * renaming or moving the class changes it.
   */
  public static final DataType DATA_TYPE = new DataType(NotificationMethodSetting.class);

  /**
   * Distributor codes are stored as-is in method_type, so changing a value orphans rows already
   * saved with the old code.
   */
  public static final String EMAIL_DISTRIBUTOR = "EM"; // Email
  public static final String DASHBOARD_DISTRIBUTOR = "DA"; // Dashboard
  public static final String SMS_DISTRIBUTOR = "TM"; // Mobile
  
  /**
   * Another distributor code stored in method_type; like the others, its value must stay stable
   * once rows exist.
   */
  public static final String T2V_DISTRIBUTOR = "TV";
  /*
   * Default values for a discoverable item's can User Change indication
   * true - user can change the setting
   * false - may show up as a overview module on learner page, but user cannot make any changes to the setting
   */
  private static final boolean DEFAULT_CAN_USER_CHANGE_METHOD_SETTINGS = true;

  /**
   * Owner of the preference; together with course, source type, event type and method type it
   * identifies which setting a row holds.
   */
  @Column(value="owner_pk1", def="ownerUserId")
  @RefersTo(User.class)
  private Id _ownerUserId;

  /**
   * Course the setting applies to; equals and hashCode compare it, so two settings that differ
   * only in course are distinct.
   */
  @Column(value="crsmain_pk1", def="courseId")
  @RefersTo(Course.class)
  private Id _courseId;

  // Source type can refer to a BbObject type or Item type
  @Column(value="source_type", def="sourceType")
  private String _sourceType;

  /*
   * 'eventType' along with an owner and a context specify a method setting pair for these values.
   * Non-event based settings such as 'ews', 'blogs', 'discussions' use the event types of NonEventMethodSetting.
   */
  @Column(value="event_type", def="eventType")
  private String _eventType;

  /*
   * The distributor (delivery method) of this setting, e.g. EMAIL_DISTRIBUTOR or DASHBOARD_DISTRIBUTOR
   */
  @Column(value="method_type", def="methodType")
  private String _methodType;

  /*
   * Course level overrides contain discrete options about which modules can be turned on and off by the user.  This
   * field defines the whether a user is allowed to even view the availability of notification via email or dashboard
   */
  @Column(value="can_user_change_ind", def="canUserChange")
  private boolean _canUserChange = DEFAULT_CAN_USER_CHANGE_METHOD_SETTINGS;

  /**
   * The mapped values must match the keys passed to the constants below, or reading a stored
   * context_type will not resolve to a constant.
   */
  @EnumValueMapping(values = {"C", "O"})
  public enum ContextType
  {
    COURSE("C"),

    ORG("O");

    private String _mappingKey;

    ContextType(String mappingKey)
    {
      _mappingKey = mappingKey;
    }

    public String getMappingKey()
    {
      return _mappingKey;
    }

    // Returns null for a null or empty key and for any key that matches no constant, so callers
    // must handle null rather than expect an exception.
    public static ContextType getTypeByKey(String mappingKey)
    {
      if (StringUtil.notEmpty(mappingKey))
      {
        for (ContextType contextType : values())
        {
          if (contextType.getMappingKey().equals(mappingKey))
          {
            return contextType;
          }
        }
      }

      return null;
    }
  }
  
  /**
   * New settings start enabled unless the full constructor passes false.
   */
  @Column(value="enabled_ind", def="isEnabled")
  private boolean _isEnabled = true;
    
  @Column(value="context_type", def="contextType")
  private ContextType _contextType;

  /**
   * As with ContextType, these mapped values must stay in step with each constant's key.
   */
  @EnumValueMapping(values = {"A", "S"})
  public enum SettingLevel
  {
    ADMIN("A"),

    /*Settings made at the user level and is context (course or org) specific */
    USER_CONTEXT_SPECIFIC("S");

    private String _mappingKey;

    SettingLevel(String mappingKey)
    {
      _mappingKey = mappingKey;
    }

    public String getMappingKey()
    {
      return _mappingKey;
    }

    // Returns null for a null, empty or unknown key.
    public static SettingLevel getTypeByKey(String mappingKey)
    {
      if (StringUtil.notEmpty(mappingKey))
      {
        for (SettingLevel emailSettingLevel : values())
        {
          if (emailSettingLevel.getMappingKey().equals(mappingKey))
          {
            return emailSettingLevel;
          }
        }
      }

      return null;
    }
  }

  /**
   * Distinguishes admin rows from user rows that are specific to a course or org, so the same
   * owner, source and event can appear at more than one level.
   */
  @Column(value="setting_level", def="settingLevel")
  private SettingLevel _settingLevel;

  // This string will hold locale based string loaded from resource bundle.
  private String _localizedMethodName = null;

  /**
   * Every NonEventMethodSetting uses this source type, so its settings are told apart only by
   * event type.
   */
  public static final String SOURCE_TYPE_OF_MISC_SETTINGS = "ZZ";//dummy source type to group the non-event settings

  /*
   * Instructor Method Settings: settings for the following modules/tools in the course
   * that do not fall under 'events': EWS, Discussions, Blogs, Journals.
   */
  public enum NonEventMethodSetting
  {
    /**
     * EWS alerts setting
     */
    EWS(SOURCE_TYPE_OF_MISC_SETTINGS, "ews", "nautilus.method.settings.misc.ews",
        CourseNavigationApplicationType.EARLY_WARNING_SYSTEM, false, NautilusUtils.getInstructorRoles()),
    /**
     * Discussion Board setting
     */
    DISCUSSIONS(SOURCE_TYPE_OF_MISC_SETTINGS, "discussions", "nautilus.method.settings.misc.discussions",
                CourseNavigationApplicationType.DISCUSSION_BOARD, false, NautilusUtils.getInstructorAndStudentRoles()),
    /**
     * Blogs setting
     */
    BLOGS(SOURCE_TYPE_OF_MISC_SETTINGS, "blogs", "nautilus.method.settings.misc.blogs",
          CourseNavigationApplicationType.BLOGS, false, NautilusUtils.getInstructorAndStudentRoles()),
    /**
     * Journals setting
     */
    JOURNALS(SOURCE_TYPE_OF_MISC_SETTINGS, "journals", "nautilus.method.settings.misc.journals",
             CourseNavigationApplicationType.JOURNAL, false, NautilusUtils.getInstructorAndStudentRoles());

    /**
     * Every constant above passes false for the individual email flag; the role sets come from
     * NautilusUtils when the enum is loaded.
     */
    private String _sourceType;
    private String _eventType;
    private String _resourceKey;
    private CourseNavigationApplicationType _parentTool;
    private boolean _canSendIndividualEmail;
    private Set<CourseMembership.Role> _applicableRoles;

    NonEventMethodSetting(String sourceType, String eventType, String resourceKey, CourseNavigationApplicationType toolType,
                          boolean canSendIndividualEmail, Set<CourseMembership.Role> applicableRoles)
    {
      _sourceType = sourceType;
      _eventType = eventType;
      _resourceKey = resourceKey;
      _parentTool = toolType;
      _canSendIndividualEmail = canSendIndividualEmail;
      _applicableRoles = applicableRoles;
    }

    public String getSourceType()
    {
      return _sourceType;
    }

    public String getEventType()
    {
      return _eventType;
    }

    public String getResourceKey()
    {
      return _resourceKey;
    }

    public CourseNavigationApplicationType getParentTool()
    {
      return _parentTool;
    }

    public boolean getCanSendIndividualEmail()
    {
      return _canSendIndividualEmail;
    }

    public Set<CourseMembership.Role> getApplicableRoles()
    {
      return _applicableRoles;
    }
    
    /**
     * Enum constants are shared across the whole JVM, so this setter changes the roles for every
     * caller, not just one setting.
     */
    public void setApplicableRoles(Set<CourseMembership.Role> applicableRoles)
    {
      _applicableRoles = applicableRoles;
    }

    /**
     * Matches on event type only, which is enough because all constants share one source type; a
     * null or empty argument, or an unknown one, gives null.
     */
    public static NonEventMethodSetting getSettingByEventType(String eventType)
    {
      if (StringUtil.notEmpty(eventType))
      {
        for (NonEventMethodSetting setting : values())
        {
          if (setting.getEventType().equals(eventType))
            return setting;
        }
      }

      return null;
    }
  }

  /**
   * Event types that are always available, keyed by source type.
   */
  private static Map<String, String> _alwaysAvailableEventTypes;

  /**
   * Only course source type "CR" has an always-available event, "CR_AVAIL"; the map is filled once
   * when the class loads.
   */
  static
  {
    _alwaysAvailableEventTypes = new HashMap<String, String>();
    _alwaysAvailableEventTypes.put("CR", "CR_AVAIL");
  }

  /**
   * Returns the event types which are available by default.
   *
   * @return unmodifiable map of source type to the event type which is available by default
   */
  public static Map<String,String> getAlwaysAvailableEventTypes()
  {
    // Wrapped on each call so callers cannot change the shared static map; it is a read-only view,
    // not a copy.
    return Collections.unmodifiableMap(_alwaysAvailableEventTypes);
  }

  /**
   * No-arg constructor for the persistence layer; fields stay null, with enabled and
   * can-user-change both true.
   */
  public NotificationMethodSetting()
  {

  }

  public NotificationMethodSetting(Id ownerUserId, Id courseId, String sourceType, String eventType, String methodType,
                                   ContextType contextType, SettingLevel settingLevel, boolean isEnabled, boolean canUserChange)
  {
    _ownerUserId = ownerUserId;
    _courseId = courseId;
    _sourceType = sourceType;
    _eventType = eventType;
    _methodType = methodType;
    _canUserChange = canUserChange;
    _contextType = contextType;
    _settingLevel = settingLevel;
    _isEnabled = isEnabled;

  }

  /**
   * Builds a new map on every call, keyed by event type, with one entry per NonEventMethodSetting
   * and its label localized from the "nautilus" bundle.
   */
  public static Map<String, DiscoverableModuleSettingEvent> getLocalizedEventMapForNonEventSettings()
  {
    BbResourceBundle resourceBundle = BundleManagerFactory.getInstance().getBundle("nautilus");
    Map<String, DiscoverableModuleSettingEvent> notificationTypeResourceMap = new HashMap<String, DiscoverableModuleSettingEvent>();

    for (NonEventMethodSetting setting : NonEventMethodSetting.values())
    {
      // A resource key missing from the bundle fails here, so every constant's key must exist in
      // the nautilus bundle.
      DiscoverableModuleSettingEvent eventSetting =
          new DiscoverableModuleSettingEvent(resourceBundle.getString(setting.getResourceKey()), setting.getParentTool(), setting.getApplicableRoles());
      notificationTypeResourceMap.put(setting.getEventType(), eventSetting);
    }

    return notificationTypeResourceMap;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setOwnerUserId(Id ownerUserId)
  {
    _ownerUserId = ownerUserId;
  }

  public Id getOwnerUserId()
  {
    return _ownerUserId;
  }

  public void setSourceType(String sourceType)
  {
    _sourceType = sourceType;
  }

  public String getSourceType()
  {
    return _sourceType;
  }

  public String getEventType()
  {
    return _eventType;
  }

  public void setEventType(String eventType)
  {
    _eventType = eventType;
  }

  public boolean getCanUserChange()
  {
    return _canUserChange;
  }

  public void setCanUserChange(boolean canUserChange)
  {
    _canUserChange = canUserChange;
  }

  public ContextType getContextType()
  {
    return _contextType;
  }

  public void setContextType(ContextType contextType)
  {
    _contextType = contextType;
  }

  public boolean getIsEnabled()
  {
    return _isEnabled;
  }

  public void setIsEnabled(boolean isEnabled)
  {
    _isEnabled = isEnabled;
  }

  public String getMethodType()
  {
    return _methodType;
  }

  public void setMethodType(String methodType)
  {
    _methodType = methodType;
  }

  public SettingLevel getSettingLevel()
  {
    return _settingLevel;
  }

  public void setSettingLevel(SettingLevel settingLevel)
  {
    _settingLevel = settingLevel;
  }

  /**
   * Not mapped to a column, so it is never persisted and is left out of equals and hashCode;
   * callers must set it after loading.
   */
  public String getLocalizedMethodName()
  {
    return _localizedMethodName;
  }

  public void setLocalizedMethodName(String localizedMethodName)
  {
    _localizedMethodName = localizedMethodName;
  }

  @Override
  public boolean equals(final Object methodSetting)
  {
    boolean isEqual = false;
    if (this == methodSetting)
    {
      isEqual = true;
    }
    else if (methodSetting instanceof NotificationMethodSetting)
    {
      final NotificationMethodSetting otherMethodSetting = (NotificationMethodSetting)methodSetting;

      // Compares the persisted id as well as every mapped field, so a saved setting never equals
      // an unsaved one with the same values.
      isEqual = ObjectUtils.equals(getId(), otherMethodSetting.getId()) &&
              ObjectUtils.equals(_ownerUserId, otherMethodSetting._ownerUserId) &&
              ObjectUtils.equals(_courseId, otherMethodSetting._courseId) &&
              StringUtil.isEqual(_sourceType, otherMethodSetting._sourceType) &&
              StringUtil.isEqual(_eventType, otherMethodSetting._eventType) &&
              ObjectUtils.equals(_methodType, otherMethodSetting._methodType) &&
              ObjectUtils.equals(_contextType, otherMethodSetting._contextType) &&
              ObjectUtils.equals(_settingLevel, otherMethodSetting._settingLevel) &&
              _isEnabled == otherMethodSetting._isEnabled &&
              _canUserChange == otherMethodSetting._canUserChange;
    }
    return isEqual;
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, keeping the two in agreement; because the sum ignores order,
    // swapping values between fields gives the same hash.
    int hash = ObjectUtils.hashCode(getId()) +
               ObjectUtils.hashCode(_ownerUserId) +
               ObjectUtils.hashCode(_courseId) +
               ObjectUtils.hashCode(_sourceType) +
               ObjectUtils.hashCode(_eventType) +
               ObjectUtils.hashCode(_methodType) +
               ObjectUtils.hashCode(_contextType) +
               ObjectUtils.hashCode(_settingLevel) +
               ObjectUtils.hashCode(Boolean.valueOf(_isEnabled)) +
               ObjectUtils.hashCode(Boolean.valueOf(_canUserChange));

    // Int overflow here wraps silently, which is fine for a hash code.
    return 31 * hash;
  }
}
