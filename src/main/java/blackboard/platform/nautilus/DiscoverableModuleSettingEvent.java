package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;

import java.util.Set;

/**
 * Represents a localized event name which describes Nautilus settings events
 * visible in the Notification settings UI
 *
 */
public class DiscoverableModuleSettingEvent  {
  /**
   * Name and tool type can be changed after construction, but the role set is fixed once the
   * object is built.
   */
  private String _localizedEventName;
  private CourseNavigationApplicationType _parentToolType;
  private final Set<CourseMembership.Role> _applicableRoles;
  
  /**
   * Construct a new DiscoverableModuleSettingEvent with the given parameters
   * 
   * @param localizedEventName the UI-ready localized name associated with the event
   * @param parentToolType the type of the parent tool
   * @param applicableRoles the roles that should have that setting visible in the UI
   */
  public DiscoverableModuleSettingEvent(String localizedEventName,
      CourseNavigationApplicationType parentToolType, Set<CourseMembership.Role> applicableRoles)
  {
    _localizedEventName = localizedEventName;
    _parentToolType = parentToolType;
    // Keeps the caller's set as given, so a null or empty set is stored unchanged.
    _applicableRoles = applicableRoles;
  }

  /**
   * Get the localized event name
   * 
   * @return the event name suitable for the UI
   */
  public String getLocalizedEventName()
  {
    return _localizedEventName;
  }

  /**
   * Sets the localized event name
   * @param eventName
   *          The localized event name
   */
  public void setLocalizedEventName(String eventName)
  {
    _localizedEventName = eventName;
  }
  
  /**
   * Gets the parent tool
   * @return The parent tool type
   */
  public CourseNavigationApplicationType getParentToolType()
  {
    return _parentToolType;
  }
  
  /**
   * Set the parent tool type
   * @param toolType
   *          Course navigation tool type
   */
  public void setParentToolType(CourseNavigationApplicationType toolType)
  {
    _parentToolType = toolType;
  }

  /**
   * Get the roles applicable to this setting
   * 
   * @return the roles applicable
   */
  public Set<CourseMembership.Role> getApplicableRoles()
  {
    return _applicableRoles;
  }
}
