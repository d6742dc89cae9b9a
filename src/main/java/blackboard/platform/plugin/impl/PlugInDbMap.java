/*
 * Maps the properties of a PlugIn object onto the columns of the plugins table. The static
 * initializer builds the map once, when the class loads. MAP is shared by the loader and the
 * persister, so a mapping added or changed here affects both reads and writes. Scalar properties
 * map one to one. Version spans three columns through DbVersionMapping, and three enumerations are
 * stored as single-letter codes, each with a default value.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;

public class PlugInDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PlugIn.class, "plugins");

  static
  {
    // pk1 is OUTPUT on insert and NONE on update, so it is never bound as an input. The final true
    // marks it as the primary key.
    MAP.addMapping(new DbIdMapping("id", PlugIn.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Handle", "handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorId", "vendor_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorName", "vendor_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("VendorURL", "vendor_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("VendorDescription", "vendor_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("DefaultLocale", "default_locale", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionConfig", "action_http_config", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionRemove", "action_http_remove", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // One Version property spans version_major, version_minor and version_patch, and its mapping
    // binds three consecutive parameters.
    MAP.addMapping(new DbVersionMapping("Version", "version_major", "version_minor", "version_patch", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("PermissionsString", "permissions", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("LegacyUi", "legacy_ui_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    DbBbEnumMapping STATUS_MAPPING = new DbBbEnumMapping("Status", "available_flag", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each Status is stored as one letter in available_flag; for example AVAILABLE is written as Y
    // and CORRUPT as C.
    STATUS_MAPPING.bind(PlugIn.Status.AVAILABLE, "Y");
    STATUS_MAPPING.bind(PlugIn.Status.UNAVAILABLE, "N");
    STATUS_MAPPING.bind(PlugIn.Status.INACTIVE, "I");
    STATUS_MAPPING.bind(PlugIn.Status.CORRUPT, "C");
    STATUS_MAPPING.setDefault(PlugIn.Status.DEFAULT);
    MAP.addMapping(STATUS_MAPPING);

    // DefaultOn binds only the Y and N codes, plus a DEFAULT value given through setDefault.
    DbBbEnumMapping DEFAULT_ON_MAPPING = new DbBbEnumMapping("DefaultOn", "default_on", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    DEFAULT_ON_MAPPING.bind(PlugIn.DefaultOn.AVAILABLE, "Y");
    DEFAULT_ON_MAPPING.bind(PlugIn.DefaultOn.UNAVAILABLE, "N");
    DEFAULT_ON_MAPPING.setDefault(PlugIn.DefaultOn.DEFAULT);
    MAP.addMapping(DEFAULT_ON_MAPPING);

    DbBbEnumMapping DEPLOY_TYPE_MAPPING = new DbBbEnumMapping("DeployType", "deploy_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Deploy types use J, X and N. This N belongs to deploy_type alone and has no link to the N in
    // available_flag or default_on.
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.JAVA_WEBAPP, "J");
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.JAVA_EXT_WEBAPP, "X");
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.NET_WEBAPP, "N");
    DEPLOY_TYPE_MAPPING.setDefault(PlugIn.DeployType.DEFAULT);
    MAP.addMapping(DEPLOY_TYPE_MAPPING);
  }
}
