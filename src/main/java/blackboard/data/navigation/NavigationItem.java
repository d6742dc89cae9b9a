package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.resolver.NavigationResolver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This POJO represents a navigation item. A navigation item defines one item on the nav menu.
 */
public class NavigationItem extends BbObject
{
  /** Pseudo URL scheme for bridge nav items. */
  private static final String NAV_ITEM_PROTOCOL = "nav_item:";

  /** Data type */
  public static final DataType DATA_TYPE = new DataType(NavigationItem.class);

  /** Localization resource bundle */
  public static final String RESOURCE_BUNDLE = "navigation_item";

  /** Documentation handles. */
  public static final Set<String> DOCUMENTATION_HANDLES =
    new HashSet<String>(Arrays.asList(new String[] {"online_admin", "cp_online_manual", "student_manual",
                                                    "online_tutorial", "cp_online_tutorial"}));

  /**
   * Constructor
   */
  public NavigationItem()
  {
    // Every attribute is registered up front with a default, so the getters find a known key even
    // before the setters run.
    _bbAttributes.setString("Application", null);
    _bbAttributes.setBbEnum("ComponentType", ComponentType.DEFAULT);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setString("EntitlementUid", null);
    _bbAttributes.setString("Family", null);
    _bbAttributes.setString("Href", null);
    _bbAttributes.setString("InternalHandle", null);
    // Each new item gets its own empty Mask instead of a null, so getIsEnabledMask returns a Mask
    // on a fresh item.
    _bbAttributes.setObject("IsEnabledMask", new Mask());
    _bbAttributes.setString("Label", null);
    // LaunchInd and IsVisible start as null. They are read through getSafeBoolean, and the setters
    // only ever store primitive values.
    _bbAttributes.setBoolean("LaunchInd", null);
    _bbAttributes.setBbEnum("NavigationType", NavigationType.DEFAULT);
    _bbAttributes.setInteger("Position", null);
    _bbAttributes.setString("RedirectUrl", null);
    _bbAttributes.setString("Src", null);
    _bbAttributes.setString("SubGroup", null);
    _bbAttributes.setString("UserLabel", null);
    _bbAttributes.setBoolean("IsVisible", null);
  }

  /**
   * Get application
   */
  public String getApplication()
  {
    return _bbAttributes.getSafeString("Application");
  }

  /**
   * Set application
   *
   * @param application
   */
  public void setApplication(String application)
  {
    _bbAttributes.setString("Application", application);
  }

  /**
   * Get component type
   */
  public ComponentType getComponentType()
  {
    return((ComponentType)_bbAttributes.getBbEnum("ComponentType"));
  }

  /**
   * Set component type
   *
   * @param componentType
   */
  public void setComponentType(ComponentType componentType)
  {
    _bbAttributes.setBbEnum("ComponentType", componentType);
  }

  /**
   * Persistent version of description
   */
   public String getPersistentDescription()
   {
     return _bbAttributes.getSafeString("Description");
   }

  /**
   * Get and localize description
   */
  public String getDescription()
  {
    // The stored description is a key into the navigation_item bundle. The setter takes the key,
    // not the display text.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, getPersistentDescription());
  }

  /**
   * Set description
   *
   * @param description
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }

  /**
   * Get entitlement uid
   */
  public String getEntitlementUid()
  {
    return _bbAttributes.getSafeString("EntitlementUid");
  }

  /**
   * Set entitlement uid
   *
   * @param entitlementUid
   */
  public void setEntitlementUid(String entitlementUid)
  {
    _bbAttributes.setString("EntitlementUid", entitlementUid);
  }

  /**
   * Get family
   */
  public String getFamily()
  {
    return _bbAttributes.getSafeString("Family");
  }

  /**
   * Set family
   *
   * @param family
   */
  public void setFamily(String family)
  {
    _bbAttributes.setString("Family", family);
  }

  /**
   * Get and resolve href.
   * <p>
   * Call {@link #getRealHref()} if you want to get/set the real href.
   */
  public String getHref()
  {
    // The bridge check runs before the documentation check, so a bridge item is never localized
    // through its own handle.
    String href = _bbAttributes.getSafeString("Href");

    if(isBridge(href)) {
      // Follows the bridge to the target item's href. That href is resolved the same way, so a
      // target that is itself a bridge is followed again. Any parameters after the handle in this
      // item's href are dropped, and the nav bridge parameters are appended instead.
      return addNavBridge(getTargetItem().getHref());
    }

    // For the documentation handles listed above, the stored href is used as a key into the
    // documentation bundle, not as a URL.
    if(DOCUMENTATION_HANDLES.contains(getInternalHandle())) {
      href = LocalizationUtil.getBundleString("documentation", href);
    }

    return href;
  }

  /**
   * Append nav bridge parameters to the given href.
   *
   * @param href Target href without parameters
   * @return target href with nav bridge parameters
   */
  private String addNavBridge(String href)
  {
    StringBuilder sb = new StringBuilder(href);
    // Chooses the separator so the result stays a valid query string. For example, "a.jsp" becomes
    // "a.jsp?..." and "a.jsp?x=1" becomes "a.jsp?x=1&...".
    if (href.indexOf('?') == -1) {
      sb.append('?');
    } else {
      sb.append('&');
    }
    // The nav bridge parameters are taken from this bridge item, not from the target it points to.
    NavigationResolver.appendNavBridgeParameters(sb, this, false);
    return sb.toString();
  }

  /**
   * Get the real href, without localization or following the bridge.
   */
  public String getRealHref()
  {
    // Use this getter, not getHref, when copying or persisting the value. getHref may follow a
    // bridge and return another item's URL with extra parameters.
    return _bbAttributes.getSafeString("Href");
  }

  /**
   * Set href
   *
   * @param href
   */
  public void setHref(String href)
  {
    _bbAttributes.setString("Href", href);
  }

  /**
   * Get internal handle
   */
  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  /**
   * Set internal handle
   *
   * @param internalHandle
   */
  public void setInternalHandle(String internalHandle)
  {
    _bbAttributes.setString("InternalHandle", internalHandle);
  }

  /**
   * Get isEnabled mask
   */
  public Mask getIsEnabledMask()
  {
    return((Mask)_bbAttributes.getObject("IsEnabledMask"));
  }

  /**
   * Set isEnabled mask
   *
   * @param isEnabledMask
   */
  public void setIsEnabledMask(Mask isEnabledMask)
  {
    _bbAttributes.setObject("IsEnabledMask", isEnabledMask);
  }

  /**
   * Persistent version of label
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  /**
   * Get and localize label
   */
  public String getLabel()
  {
    // As with the description, the stored label is a bundle key and is localized on each read.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * Set label
   *
   * @param label
   */
  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }

  /**
   * Get launch indicator
   */
  public boolean getLaunchInd()
  {
    return _bbAttributes.getSafeBoolean("LaunchInd");
  }

  /**
   * This method will determine the right openin window mode of href
   *
   * @return target mode (_blank or _self)
   */
  public String getTarget()
  {
    // Items with the launch indicator open in a new window. All others open in the current window.
    if (this.getLaunchInd())
      return "_blank";
    else
      return "_self";
  }

  /**
   * Set launch indicator
   *
   * @param launchInd
   */
  public void setLaunchInd(boolean launchInd)
  {
    _bbAttributes.setBoolean("LaunchInd", launchInd);
  }

  /**
   * Get navigation type.
   */
  public NavigationType getNavigationType()
  {
    return((NavigationType)_bbAttributes.getBbEnum("NavigationType"));
  }

  /**
   * Set navigation type
   *
   * @param navigationType
   */
  public void setNavigationType(NavigationType navigationType)
  {
    _bbAttributes.setBbEnum("NavigationType", navigationType);
  }

  /**
   * Get position
   */
  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  /**
   * Set position
   *
   * @param position
   */
  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }

  /**
   * Get redirect url
   */
  public String getRedirectUrl()
  {
    return _bbAttributes.getSafeString("RedirectUrl");
  }

  /**
   * Set redirect url
   *
   * @param redirectUrl
   */
  public void setRedirectUrl(String redirectUrl)
  {
    _bbAttributes.setString("RedirectUrl", redirectUrl);
  }

  /**
   * Get src
   */
  public String getSrc()
  {
    return _bbAttributes.getSafeString("Src");
  }

  /**
   * Set src
   *
   * @param src
   */
  public void setSrc(String src)
  {
    _bbAttributes.setString("Src", src);
  }

  /**
   * Get sub group
   */
  public String getSubGroup()
  {
    return _bbAttributes.getSafeString("SubGroup");
  }

  /**
   * Set sub group
   *
   * @param subGroup
   */
  public void setSubGroup(String subGroup)
  {
    _bbAttributes.setString("SubGroup", subGroup);
  }

  /**
   * Get user label
   */
  public String getUserLabel()
  {
    return _bbAttributes.getSafeString("UserLabel");
  }

  /**
   * Set user label
   *
   * @param userLabel
   */
  public void setUserLabel(String userLabel)
  {
    _bbAttributes.setString("UserLabel", userLabel);
  }

  /**
   * Is nav item visible
   */
  public boolean getIsVisible()
  {
    return _bbAttributes.getSafeBoolean("IsVisible");
  }

  /**
   * Set is nav item visible
   *
   * @param isVisible
   */
  public void setIsVisible(boolean isVisible)
  {
    _bbAttributes.setBoolean("IsVisible", isVisible);
  }

  /**
   * Is this a bridge? Bridges have real hrefs in the form nav_item:&lt;handle&gt;[?parameters]. The handle is the
   * internal handle of the target nav item.
   */
  public boolean isBridge()
  {
    return isBridge(getRealHref());
  }

  /** Static test. */
  private static final boolean isBridge(String href)
  {
    // Matching is case-sensitive and only checks the prefix. Any real href that begins with
    // "nav_item:" is treated as a bridge.
    return href.startsWith(NAV_ITEM_PROTOCOL);
  }

  /**
   * If this is a bridge item, get the target handle, else return <code>null</code>.
   *
   * @see #getTargetItem
   */
  public String getTargetHandle()
  {
    if(isBridge()) {
      // The prefix is removed first, and then anything from the first '?' on. For example,
      // "nav_item:abc?x=1" gives "abc", and "nav_item:abc" also gives "abc".
      String href = getRealHref().substring(NAV_ITEM_PROTOCOL.length());
      int index = href.indexOf('?');
      if(index != -1) {
        href = href.substring(0, index);
      }
      return href;
    }
    return null;
  }

  /**
   * If this is a bridge item, get the target item, else return <code>null</code>.
   *
   * @see #getTargetHandle
   */
  public NavigationItem getTargetItem()
  {
    String handle = getTargetHandle();
    try {
      // The database is queried on every call. Nothing is cached, so getHref on a bridge item
      // reloads its target each time.
      return handle == null ? null : NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
    } catch(PersistenceException err) {
      // A persistence failure is rethrown unchecked with the handle in the message. Callers of
      // getHref do not have to declare PersistenceException.
      throw new IllegalStateException("Bridge nav item points to an invalid item: " + handle, err);
    }
  }

  /**
   * Get related data type
   */
  @Override
  public DataType getDataType()
  {
    return(DATA_TYPE);
  }

  /**
   * Component type
   */
  public static final class ComponentType extends BbEnum
  {
    /** Administration entry point */
    public static final ComponentType ADMIN_ENTRY = new ComponentType("ADMIN_ENTRY");

    /** Child of another component */
    public static final ComponentType CHILD = new ComponentType("CHILD");

    /** Course entry point */
    public static final ComponentType COURSE_ENTRY = new ComponentType("COURSE_ENTRY");

    /** Portal control panel entry point */
    public static final ComponentType CP_ENTRY = new ComponentType("CP_ENTRY");

    /** System entry point */
    public static final ComponentType SYSTEM_ENTRY = new ComponentType("SYSTEM_ENTRY");

    /** Menu item entry point. */
    public static final ComponentType MENU_ITEM = new ComponentType("MENU_ITEM");

    /** None specified */
    public static final ComponentType NONE = new ComponentType("NONE");

    /** Default value */
    public static final ComponentType DEFAULT = (ComponentType)defineDefault(NONE);

    /**
     * Constructor
     *
     * @param fieldName
     */
    private ComponentType(String fieldName)
    {
      super(fieldName);
    }

    /**
     * Get values
     */
    public static ComponentType[] getValues()
    {
      return (ComponentType[])BbEnum.getValues(ComponentType.class);
    }

    /**
     * Get value from external string
     *
     * @param externalString
     * @throws IllegalArgumentException
     */
    public static ComponentType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return((ComponentType)BbEnum.fromExternalString(externalString, ComponentType.class));
    }
  }

  /**
   * Navigation type
   */
  public static final class NavigationType extends BbEnum
  {
    /** Group navigation */
    public static final NavigationType GROUP = new NavigationType("GROUP");

    /** Course navigation */
    public static final NavigationType COURSE = new NavigationType("COURSE");

    /** System navigation */
    public static final NavigationType SYSTEM = new NavigationType("SYSTEM");

    /** Default value */
    public static final NavigationType DEFAULT = (NavigationType)defineDefault(SYSTEM);

    /**
     * Constructor
     *
     * @param fieldName
     */
    private NavigationType(String fieldName)
    {
      super(fieldName);
    }

    /**
     * Get values
     */
    public static NavigationType[] getValues()
    {
      return (NavigationType[])BbEnum.getValues(NavigationType.class);
    }

    /**
     * Get value from external string
     *
     * @param externalString
     * @throws IllegalArgumentException
     */
    public static NavigationType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (NavigationType)BbEnum.fromExternalString(externalString, NavigationType.class);
    }
  }


}
