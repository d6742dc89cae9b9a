package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.nautilus.service.impl.DiscoverableModuleFactory;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A composite class that contains METHOD level settings for all Courses.
 * 
 */
public class NautilusMethodSettingComposite
{
  // The METHOD level settings per course, keyed by source type, then event type, then method.
  private final Map<Integer, Map<String, Map<String, Map<String, NotificationMethodSetting>>>> _methodSettings = new HashMap<Integer, Map<String, Map<String, Map<String, NotificationMethodSetting>>>>();
  private static Map<String, String> _availableEventTypes = null;
  private static Map<String, Map<String, String>> _sourceTypeToEventTypeTranslationMap = null;
  
  /**
   * Both maps are loaded once when the class is first used; later changes to the discoverable
   * modules are not picked up.
   */
  static
  {
    _availableEventTypes = NotificationMethodSetting.getAlwaysAvailableEventTypes();
    _sourceTypeToEventTypeTranslationMap = DiscoverableModuleFactory.getEventTypeToSettingsEventTypeMap();
  }
  
  public NautilusMethodSettingComposite() { }

  /**
   * Adds a course mapping of distribution method to method-level settings.
   * 
   * @param equivCourseId The equivalent Course ID
   * @param sourceTypeToSettingsMap The mapping of distribution method setting keys to setting objects
   */
  public void addCourseMethodSettings(Id equivCourseId, Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeToSettingsMap)
  {
    NautilusToolbox.assertParam(Id.isValid(equivCourseId), "courseId", "Invalid courseId");
    if( sourceTypeToSettingsMap != null && sourceTypeToSettingsMap.size() > 0 )
    {
      // Assumes the id is a PkId; a different Id type fails with ClassCastException.
      final int courseIdInt = ((PkId)equivCourseId).getPk1();
      this._methodSettings.put(courseIdInt, sourceTypeToSettingsMap);
    }  
  }

  /**
   * Defaults to disabled whenever any level of the course settings lookup is absent or empty.
   */
  public boolean isMethodEnabled(String methodKey, int courseId, String sourceType, String eventTypeString)
  {
    // Translate the event type to the one registered with the settings framework.
    final String registeredEventType = getEventTypeRegisteredWithSettings(sourceType, eventTypeString);
    boolean isEnabled = false;
    
    // If the event is always available for its source type the method is enabled;
    // otherwise check the course settings for the given event for this method
    if( _availableEventTypes.containsKey(sourceType) && _availableEventTypes.get(sourceType).equals(registeredEventType) )
      isEnabled = true;
    else
    {
      final Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeMap = this._methodSettings.get(courseId);
      if( sourceTypeMap != null && sourceTypeMap.size() > 0 )
      {
        final Map<String, Map<String, NotificationMethodSetting>> eventTypeMap = sourceTypeMap.get(sourceType);
        if( eventTypeMap  != null && eventTypeMap.size() > 0 )
        {
          final Map<String, NotificationMethodSetting> methodTypeMap = eventTypeMap.get(registeredEventType);
          if( methodTypeMap != null && methodTypeMap.size() > 0 )
          {
            final NotificationMethodSetting setting = methodTypeMap.get(methodKey);
            if( setting != null )
              isEnabled = setting.getIsEnabled();
          }
        }
      }
    }
    return isEnabled;
  }

  public boolean hasSettings()
  {
    return !this._methodSettings.isEmpty();
  }

  /**
   * Falls back to the given event type when the source type has no translations or the event has
   * no non-empty translation.
   */
  private String getEventTypeRegisteredWithSettings(String sourceType, String eventType)
  {
    String registeredEventType = eventType;
    final Map<String, String> eventTypeToRegisteredEventTypeMap = _sourceTypeToEventTypeTranslationMap.get(sourceType);
    if( eventTypeToRegisteredEventTypeMap != null && eventTypeToRegisteredEventTypeMap.size() > 0 )
    {
      registeredEventType = eventTypeToRegisteredEventTypeMap.get(eventType);
      if( StringUtil.isEmpty(registeredEventType) )
        registeredEventType = eventType;
    }
      
    return registeredEventType;
  }
}
