/*
 * Defines the attribute keys under which NavigationApplication stores each field in _bbAttributes.
 * The three mask keys hold Mask objects rather than primitive values. The four IS_*_TOOL keys hold
 * the flags from which getType() derives its value.
 */
package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

public interface NavigationApplicationDef extends BbObjectDef 
{

  /**
   * Each of the three mask keys is seeded with an empty Mask by the NavigationApplication
   * constructor.
   */
  public static final String ALLOW_GUEST_MASK = "AllowGuestMask";
  public static final String ALLOW_OBSERVER_MASK = "AllowObserverMask";
  public static final String APPLICATION = "Application"; 
  public static final String CAN_ALLOW_GUEST = "CanAllowGuest";
  public static final String CAN_ALLOW_OBSERVER = "CanAllowObserver";
  public static final String CAN_CONFIGURE = "CanConfigure";
  public static final String CAN_RELABEL = "CanRelabel";
  public static final String CONFIGURE_URL = "ConfigureUrl";
  public static final String DESCRIPTION = "Description";
  public static final String IS_ENABLED_MASK = "IsEnabledMask";
  public static final String IS_RELABELED = "IsRelabeled";
  public static final String LABEL = "Label";
  public static final String LARGE_ICON = "LargeIcon";
  public static final String NAME = "Name";
  public static final String PLUG_IN_ID = "PlugInId";
  public static final String PROXY_TOOL_ID = "ProxyToolId";
  public static final String SMALL_ICON = "SmallIcon";
  /**
   * NavigationApplication derives its type from the tool flags below; none of its shown methods
   * reads or writes this key.
   */
  public static final String TYPE = "Type";
  public static final String USE_SSL = "UseSsl";
  
  /**
   * Group tool status is stored here but plays no part in getType() or setType().
   */
  public static final String IS_SYS_TOOL = "IsSysTool";
  public static final String IS_CRS_TOOL = "IsCrsTool";
  public static final String IS_ORG_TOOL = "IsOrgTool";
  public static final String IS_GRP_TOOL = "IsGrpTool";

}
