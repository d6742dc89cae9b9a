/*
 * Column mapping for updating rows of the "locales" table, used by the persister's update path
 * with the "locales_ud" procedure. It holds nine entries: the pk1 id and the locale, name, alias,
 * availability and default columns. Unlike BbLocaleDbMap it maps the id as INPUT and INPUT. It
 * leaves out is_editable, is_left_to_right, the Blackboard version, the vendor columns and the
 * three version columns, so an update sends none of those.
 */
package blackboard.platform.intl.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.intl.BbLocale;

/**
 * <p>Title: LocaleUpdateDbMap</p>
 * <p>Description: DB mapping for locale updates</p>
 */
public class BbLocaleUpdateDbMap
{
  /**
   * DbMap which can be used to update the Locale domain object in the locales table
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(BbLocale.class,
                                                          "locales");

  /**
   * Runs once when the class loads, so MAP is complete before any caller can read it.
   */
  static
  {
    // The id is INPUT here, unlike the load map, so the update procedure receives pk1 along with
    // the other values.
    MAP.addMapping(new DbIdMapping("id", BbLocale.DATA_TYPE, "pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, true));
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Alias", "alias", DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsCourseEnabled", "is_enabled_course",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsOrganizationEnabled",
                                        "is_enabled_organization",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                        false));
    MAP.addMapping(new DbBooleanMapping("IsUserEnabled", "is_enabled_user",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "is_enabled",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                        false));
    // IsDefault is the last entry; the remaining BbLocaleDbMap properties have no mapping in this
    // map.
    MAP.addMapping(new DbBooleanMapping("IsDefault", "is_default",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
