/*
 * Models a navigation tool as a BbObject whose fields live in the inherited _bbAttributes map
 * under NavigationApplicationDef keys. Plain flags say whether the tool is a system, course, org
 * or group tool. Three Mask objects hold per-context enabled, guest and observer settings, which
 * the is*Enabled helpers read bit by bit. Label and description are localized through a plug-in
 * bundle, a proxy-tool bundle or the application bundle, chosen by which id is set. The deprecated
 * Type enum is derived from and mapped onto the four tool flags.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

public class NavigationApplication extends BbObject 
{
  public static final DataType DATA_TYPE = new DataType(NavigationApplication.class);
  public static final String RESOURCE_BUNDLE = "application"; 

  public NavigationApplication()
  {
    // Each mask starts as a fresh empty Mask, so the mask-based query methods work on a new object
    // without setup.
    _bbAttributes.setObject(NavigationApplicationDef.ALLOW_GUEST_MASK, new Mask());
    _bbAttributes.setObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK, new Mask());
    _bbAttributes.setString(NavigationApplicationDef.APPLICATION, null);
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_RELABEL, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_CONFIGURE, false);
    _bbAttributes.setString(NavigationApplicationDef.CONFIGURE_URL, null);
    _bbAttributes.setString(NavigationApplicationDef.DESCRIPTION, null);
    _bbAttributes.setObject(NavigationApplicationDef.IS_ENABLED_MASK, new Mask());
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_RELABELED, false);
    _bbAttributes.setString(NavigationApplicationDef.LABEL, null);
    _bbAttributes.setString(NavigationApplicationDef.LARGE_ICON, null);
    _bbAttributes.setString(NavigationApplicationDef.NAME, null);
    // UNSET_ID marks "no plug-in" and "no proxy tool"; getLocalizedString relies on this to pick a
    // bundle.
    _bbAttributes.setId(NavigationApplicationDef.PLUG_IN_ID, Id.UNSET_ID);
    _bbAttributes.setId(NavigationApplicationDef.PROXY_TOOL_ID, Id.UNSET_ID);
    _bbAttributes.setString(NavigationApplicationDef.SMALL_ICON, null);
    _bbAttributes.setBoolean(NavigationApplicationDef.USE_SSL, false);
    
    // All four tool flags start false, so getType() returns DISABLED for a new object.
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_SYS_TOOL, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_CRS_TOOL, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_ORG_TOOL, false);
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_GRP_TOOL, false);
  }

  public boolean isSystemTool()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_SYS_TOOL);
  }

  public boolean isCourseTool()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_CRS_TOOL);
  }

  public boolean isOrgTool()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_ORG_TOOL);
  }
  
  public boolean isGroupTool()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_GRP_TOOL);
  }

  
  public void setIsSystemTool(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_SYS_TOOL, val);
  }

  public void setIsCourseTool(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_CRS_TOOL, val);
  }

  public void setIsOrgTool(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_ORG_TOOL, val);
  }
  
  public void setIsGroupTool(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_GRP_TOOL, val);
  }
  
  //
  // mask-based access to properties
  //

  public Mask getAllowGuestMask()
  {
    return (Mask)_bbAttributes.getObject(NavigationApplicationDef.ALLOW_GUEST_MASK);
  }

  public void setAllowGuestMask(Mask val)
  {
    _bbAttributes.setObject(NavigationApplicationDef.ALLOW_GUEST_MASK, val);
  }

  public Mask getAllowObserverMask()
  {
    return (Mask)_bbAttributes.getObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK);
  }

  public void setAllowObserverMask(Mask val)
  {
    _bbAttributes.setObject(NavigationApplicationDef.ALLOW_OBSERVER_MASK, val);
  }
  
  public String getApplication()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.APPLICATION);
  }
  
  public void setApplication(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.APPLICATION, str);
  }
  
  
  public boolean getCanAllowGuest()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST);
  }

  public void setCanAllowGuest(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_GUEST, val);
  }

  public boolean getCanAllowObserver()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER);
  }

  public void setCanAllowObserver(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_ALLOW_OBSERVER, val);
  }

  public boolean getCanRelabel()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_RELABEL);
  }

  public void setCanRelabel(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_RELABEL, val);
  }
  
  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.DESCRIPTION);
  }

  /**
   * Picks the bundle for a label or description key. The ids are compared by reference, so only
   * the UNSET_ID instance itself counts as unset. A set plug-in id wins. That path uses the
   * plug-in's "common" bundle only when the plug-in is localized, and otherwise falls through to
   * the application bundle. The proxy tool id is consulted only when no plug-in id is set.
   */
  private String getLocalizedString(String key)
  {
    Id plugInId = getPlugInId();
    if (plugInId != Id.UNSET_ID) {
      // Old tool definition (not proxy tools) use plugins
      PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      if (plgMgr.isPlugInLocalized(plugInId)) {
        return LocalizationUtil.getBundleString("common", key, plugInId);
      }
    } else {
      // Check bundles from proxy tools
      Id proxyToolId = getProxyToolId();
      if (proxyToolId != Id.UNSET_ID) {
        return LocalizationUtil.getBundleString(key, proxyToolId);
      }
    }
    // Fallback
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, key);
  }
  
  public String getDescription()
  {
    // The stored description is used as the lookup key, not as display text.
    return getLocalizedString(getPersistentDescription());
  }
  
  public void setDescription(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.DESCRIPTION, str);
  }


  public Mask getIsEnabledMask()
  {
    return (Mask)_bbAttributes.getObject(NavigationApplicationDef.IS_ENABLED_MASK);
  }
  
  public void setIsEnabledMask(Mask val)
  {
    _bbAttributes.setObject(NavigationApplicationDef.IS_ENABLED_MASK, val);
  }
  
  
  public boolean getIsRelabeled()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.IS_RELABELED);
  }
  
  public void setIsRelabeled(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.IS_RELABELED, val);
    
  }
  
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.LABEL);
  }
  
  public String getLabel()
  {
    // Localized the same way as the description, using the stored label as the key.
    return getLocalizedString(getPersistentLabel());
  }

  public void setLabel(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.LABEL, str);
  }
  
  
  public String getLargeIcon()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.LARGE_ICON);
  }

  public void setLargeIcon(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.LARGE_ICON, str);
  }

  
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.NAME);
  }
  
  public String getName()
  {
    // Unlike the label and description, the name always uses the application bundle, whatever
    // plug-in or proxy tool is set.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }
  
  public void setName(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.NAME, str);
  }

  
  public Id getPlugInId()
  {
    return _bbAttributes.getSafeId(NavigationApplicationDef.PLUG_IN_ID);
  }
  
  public void setPlugInId(Id id)
  {
    _bbAttributes.setId(NavigationApplicationDef.PLUG_IN_ID, id);
  }
  
  public Id getProxyToolId()
  {
    return _bbAttributes.getSafeId(NavigationApplicationDef.PROXY_TOOL_ID);
  }
  
  public void setProxyToolId(Id id)
  {
    _bbAttributes.setId(NavigationApplicationDef.PROXY_TOOL_ID, id);
  }

  public String getSmallIcon()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.SMALL_ICON);
  }

  public void setSmallIcon(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.SMALL_ICON, str);
  }


  /**
   * Returns the original Type property, which has been deprecated in favor of 
   * the isSystemTool, isCourseTool, and isOrgTool properties. This creates a
   * Type that's as semantically similar to the original definition as possible.
   * New implementations shouldn't be written to use this method, use the is-
   * prefixed calls.
   * 
   * @deprecated  use isSystemTool(), isCourseTool(), or isOrgTool() instead 
   * @return  approximate original type for the tool
   */
  @Deprecated
  public Type getType()
  {
    // The checks run in order, so the first match wins. All three main flags give SHARED.
    // Otherwise any system flag gives SYSTEM, so system plus course alone also gives SYSTEM. Then
    // course plus org gives COURSE, and course alone gives COURSE_ONLY. Org alone, no flags, or
    // only the group flag gives DISABLED.
    if (isSystemTool() && isCourseTool() && isOrgTool())
    {
      return Type.SHARED;
    }
    if (isSystemTool())
    {
      return Type.SYSTEM;
    }
    if (isCourseTool() && isOrgTool())
    {
      return Type.COURSE;
    }
    if (isCourseTool())
    {
      return Type.COURSE_ONLY;
    }
    return Type.DISABLED;
  }

  /**
   * Sets this navigation item as a system and/or course and/or org tool, based on 
   * the given type. Tool flags not implied by the type are left unchanged.
   * 
   * @param val low level type of tool to define this navigation item
   */
  @Deprecated
  public void setType(Type val)
  {
    // Only sets flags and never clears them. DISABLED, or a value matching no branch, changes
    // nothing. For example, setType(SYSTEM) on a tool already flagged course and org makes
    // getType() return SHARED.
    if (Type.SHARED.equals(val))
    {
      setIsSystemTool(true);
      setIsCourseTool(true);
      setIsOrgTool(true);
      return;
    }
    if (Type.SYSTEM.equals(val))
    {
      setIsSystemTool(true);
      return;
    }
    if (Type.COURSE.equals(val))
    {
      setIsCourseTool(true);
      setIsOrgTool(true);
      return;
    }
    if (Type.COURSE_ONLY.equals(val))
    {
      setIsCourseTool(true);
      return;
    }
  }
  
  public boolean getUseSsl()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.USE_SSL);
  }

  public void setUseSsl(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.USE_SSL, val);
  }
  
  public boolean getCanConfigure()
  {
    return _bbAttributes.getSafeBoolean(NavigationApplicationDef.CAN_CONFIGURE);
  }

  public void setCanConfigure(boolean val)
  {
    _bbAttributes.setBoolean(NavigationApplicationDef.CAN_CONFIGURE, val);
  }
  
  public String getConfigureUrl()
  {
    return _bbAttributes.getSafeString(NavigationApplicationDef.CONFIGURE_URL);
  }
  
  public void setConfigureUrl(String str)
  {
    _bbAttributes.setString(NavigationApplicationDef.CONFIGURE_URL, str);
  }
  
    
  public static final class Type extends BbEnum
  {
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }
  
    public static final Type DISABLED = new Type("DISABLED");
    public static final Type COURSE = new Type("COURSE");
    public static final Type COURSE_ONLY = new Type("COURSE_ONLY");
    public static final Type SHARED = new Type("SHARED");
    public static final Type SYSTEM = new Type("SYSTEM");    
    /**
     * SHARED is the registered default; it matches the case in which getType() finds all three
     * main flags set.
     */
    public static final Type DEFAULT = (Type)defineDefault(SHARED);
   
    /* (non-Javadoc)
     * @see blackboard.base.BbEnum#matchEquals(java.lang.Object)
     */
    public boolean matchEquals(Object obj)
    {
      if(!(obj instanceof Type))
      {
        return false;
      }
      Type objType = (Type)obj;
      // Identical field names match.
      if(toFieldName().equals(objType.toFieldName()))
      {
        return true;
      }
      // Any two names starting with "course", ignoring case, also match, so COURSE and COURSE_ONLY
      // count as equal here.
      if(toFieldName().toLowerCase().startsWith("course") && objType.toFieldName().toLowerCase().startsWith("course"))
      {
        return true;
      }
      return false;
    }

    /**
     * Returns all possible values for this Enum
     *
     * @return Type array of all possible values
     */
    public static Type[] getValues()
    {
      return (Type []) BbEnum.getValues(Type.class);
    }

    /**
     * Converts the given String to its Enum object value
     *
     * @param         externalString  the String to convert
     * @return        the Enum equivalent
     * @exception     IllegalArgumentException
     *            when the String cannot be converted
     */
    public static Type fromExternalString(String externalString)
       throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }
  }
  
    

  //
  // mask-based access to properties
  //

  public boolean isCourseEnabled()
  {
    // Reads one context bit from the enabled mask; it requires that no null mask was stored with
    // the setter. The guest and observer methods below read their own masks in the same way.
    return getIsEnabledMask().getValue(Mask.COURSE);
  }

  public boolean isCourseGuestAccessEnabled()
  {
    return getAllowGuestMask().getValue(Mask.COURSE);
  }

  public boolean isCourseObserverAccessEnabled()
  {
    return getAllowObserverMask().getValue(Mask.COURSE);
  }

  public boolean isOrgEnabled()
  {
    return getIsEnabledMask().getValue(Mask.ORG);
  }

  public boolean isOrgGuestAccessEnabled()
  {
    return getAllowGuestMask().getValue(Mask.ORG);
  }

  public boolean isOrgObserverAccessEnabled()
  {
    return getAllowObserverMask().getValue(Mask.ORG);
  }

  public boolean isSystemEnabled()
  {
    return getIsEnabledMask().getValue(Mask.SYSTEM);
  }

  public boolean isSystemGuestAccessEnabled()
  {
    return getAllowGuestMask().getValue(Mask.SYSTEM);
  }

  public boolean isSystemObserverAccessEnabled()
  {
    return getAllowObserverMask().getValue(Mask.SYSTEM);
  }

  public boolean isCourseGroupEnabled()
  {
    // Group contexts are checked only in the enabled mask; no guest or observer group queries
    // exist.
    return getIsEnabledMask().getValue(Mask.COURSE_GROUP);
  }

  public boolean isOrgGroupEnabled()
  {
    return getIsEnabledMask().getValue(Mask.ORG_GROUP);
  }

  //
  // BbObject code
  //
  
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
