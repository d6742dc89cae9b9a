/*
 * Names the keys PlugIn uses to store and read each field in its attribute map; changing a string
 * changes which slot PlugIn writes and later reads.
 */
package blackboard.platform.plugin;

import blackboard.data.BbObjectDef;

public interface PlugInDef
  extends BbObjectDef
{
  public static final String NAME = "Name";

  public static final String HANDLE = "Handle";

  public static final String VENDOR_NAME = "VendorName";

  public static final String VENDOR_ID = "VendorId";

  public static final String VENDOR_URL = "VendorURL";

  public static final String VENDOR_DESCRIPTION = "VendorDescription";

  public static final String DESCRIPTION = "Description";

  public static final String DEFAULT_LOCALE = "DefaultLocale";

  public static final String HTTP_ACTION_CONFIG = "HttpActionConfig";

  public static final String HTTP_ACTION_REMOVE = "HttpActionRemove";

  public static final String AVAILABLE = "Available";

  public static final String VERSION = "Version";

  public static final String STATUS = "Status";
  
  /**
   * Key for the serialized permissions text that setPermissions writes.
   */
  public static final String PERMISSIONS_STRING = "PermissionsString";

  public static final String DEPLOY_TYPE = "DeployType";

  public static final String DEFAULT_ON = "DefaultOn";
  
  public static final String LEGACY_UI = "LegacyUi";

}
