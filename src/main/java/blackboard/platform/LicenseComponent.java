package blackboard.platform;

public enum LicenseComponent
{
  BASIC_LEARNING("basic.learning"),
  BASIC_PLATFORM("basic.platform"),
  BUILDING_BLOCKS("building.blocks"),
  COLLAB_SERVER("collab.server"),
  COMMERCIAL_BRANDING("commercial.branding"),
  ENTERPRISE_COMMUNITY("enterprise.community"),
  /**
   * Only these three components pass an increment. All others get handler order 0.
   */
  ENTERPRISE_CONTENT_SYSTEM("enterprise.contentsystem", -1),
  ENTERPRISE_LEARNING("enterprise.learning"),
  ENTERPRISE_PLATFORM("enterprise.platform"),
  ENTERPRISE_PORTAL("enterprise.portal"),
  ENTERPRISE_OUTCOMES("enterprise.outcomes"),
  INTEGRATION_APIS("integration.apis"),
  /**
   * Handler order 2.
   */
  INTERNAL_DEVELOPER("internal.developer", 2),
  OBSERVER_MANAGEMENT("observer.management"),
  SECURITY_SSL("security.ssl"),
  /**
   * Handler order 1.
   */
  STANDALONE_PORTAL("standalone.portal", 1),
  SYSTEM_REPORTING("system.reporting"),
  USER_PROFILE_MANAGEMENT("user.profile.management"),
  VIRTUAL_INSTALLATIONS("virtual.installations"),
  WEB_EMAIL("web.email"),
  WEBEQ("webeq"), 
  K12("market.k12"), 
  PRO("market.pro"), 
  INTL("market.intl"), 
  NAHE("market.nahe");
  
  /**
   * Must match the id used in license files and lookups.
   */
  private final String _id;
  
  /**
   * Ordering number of this component, offset from 0 by the constructor's increment.
   */
  private int _handlerOrder = 0;
  
  LicenseComponent(String id)
  {
    this(id, 0);
  }
  
  LicenseComponent(String id, int increment) {
    _id = id;
    _handlerOrder += increment;
  }
  
  /**
   * Get the string identifier for this license component
   * @return the string identifier
   */
  public String getId()
  {
    return _id;
  }
  
  /**
   * Get the ordering number for this license component
   * @return the ordering number
   */
  public int getHandlerOrder() {
    return _handlerOrder;
  }

  public boolean isAvailable()
  {
    // Checks against the shared manager from LicenseManagerFactory.
    return LicenseManagerFactory.getInstance().isLicensed(this);
  }

  public void checkAvailability()
  {    
    LicenseManagerFactory.getInstance().runtimeAssertIsLicensed(this);
  }

  /**
   * Convert the external string representation of the component to the enum
   * @param componentName the external string representation of the component
   * @return the component
   * @throws IllegalArgumentException if the external representation does not correspond to any of the enums
   */
  public static LicenseComponent fromExternalString(String componentName)
  {
    for (LicenseComponent component : LicenseComponent.values())
    {
      // Case-sensitive exact match, so a null or unknown name throws IllegalArgumentException.
      if (component.getId().equals(componentName))
      {
        return component;
      }
    }
    
    throw new IllegalArgumentException("Unknown license key " + componentName);
  }
  
}
