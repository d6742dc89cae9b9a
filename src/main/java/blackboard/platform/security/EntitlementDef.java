package blackboard.platform.security;

import blackboard.data.BbObjectDef;

/**
 * Defines the direct mapped columns for the {@code Entitlement} object.
 * 
 */
public interface EntitlementDef extends BbObjectDef
{
  public static final String ENTITLEMENT_UID = "entitlementUid";
  public static final String PLUG_IN_ID = "plugInId";
  public static final String LABEL = "label";  
  public static final String TYPE = "type"; 
}
