/*
 * Declares the single mapping between BbLocale properties and columns of the "locales" table. The
 * static initializer builds it once, when the class loads. The loader uses it for selects and the
 * persister's insert path uses it through doPersist, while updates go through the narrower
 * BbLocaleUpdateDbMap. Each entry pairs a property name with a column and two Use values. The id
 * is the only entry marked OUTPUT and NONE; every other entry is INPUT and INPUT. The property
 * names given here are the names that queries use, such as "IsEditable" and "Locale".
 */
package blackboard.platform.intl.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.plugin.impl.DbVersionMapping;

/**
 * <p>Title: LocaleDbMap</p>
 * <p>Description: DB mapping for locales</p>
 */
public class BbLocaleDbMap {

  /**
   * DbMap which can be used to persist/load the Locale domain object
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(BbLocale.class, "locales");

  static {
    // The id is mapped to pk1 with OUTPUT and NONE and a true flag, unlike the update map, where
    // the same column is INPUT and INPUT.
    MAP.addMapping(new DbIdMapping("id", BbLocale.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // "Locale" is also the parameter name that deleteByLocale uses to pick the rows to delete.
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT, false));
    // Name and Alias pass an extra trailing true argument that the other string mappings here do
    // not.
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Alias", "alias", DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT, false, true));
    // The property and column names differ in shape, so queries must use the property name, e.g.
    // IsCourseEnabled rather than is_enabled_course.
    MAP.addMapping(new DbBooleanMapping("IsCourseEnabled", "is_enabled_course",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsOrganizationEnabled",
                                        "is_enabled_organization",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                        false));
    MAP.addMapping(new DbBooleanMapping("IsUserEnabled", "is_enabled_user",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // IsAvailable maps to the plain is_enabled column, not to a column named after the property.
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "is_enabled",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                        false));
    MAP.addMapping(new DbBooleanMapping("IsDefault", "is_default",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // IsEditable, which loadAllEditable filters on, and every mapping after it are absent from
    // BbLocaleUpdateDbMap, so the update path does not send them.
    MAP.addMapping(new DbBooleanMapping("IsEditable", "is_editable",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLeftToRight", "is_left_to_right",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The property name keeps its underscore, BB_Version, unlike the other camel-case names.
    MAP.addMapping(new DbStringMapping("BB_Version", "bb_version",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorId", "vendor_id", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorName", "vendor_name",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorURL", "vendor_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorDescription",
                                       "vendor_description", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // A single Version property spans three columns, major, minor and patch, through one
    // DbVersionMapping.
    MAP.addMapping(new DbVersionMapping("Version", "version_major", "version_minor", "version_patch", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }
}
