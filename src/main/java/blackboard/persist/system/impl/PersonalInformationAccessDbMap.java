/*
 * Builds one shared map that ties PersonalInformationAccess properties to columns of the
 * USER_COLUMN_ACCESS table. The static block fills MAP once, when the class is first initialized.
 * The loader's SimpleSelectQuery instances then read it to select rows and to filter them by
 * property name.
 */
package blackboard.persist.system.impl;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DbObjectMap implementation for the PersonalInformationAccess object
 * 
 * @see blackboard.data.system.PersonalInformationAccess
 */
public class PersonalInformationAccessDbMap
{
  /**
   * Every query built on it shares this map, so renaming a property here breaks any caller that
   * uses that name, such as the loader's addWhere on "Column Name".
   */
  public static final DbObjectMap MAP;
  static {
    MAP = new DbBbObjectMap(PersonalInformationAccess.class, "USER_COLUMN_ACCESS");
    // The id is the only mapping that passes Use.OUTPUT and Use.NONE instead of INPUT twice, and
    // the only one whose last flag is true.
    MAP.addMapping(new DbIdMapping("id", PersonalInformationAccess.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Column Name", "column_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("DefaultDisplaySequence", "default_display_seq", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DefaultDisplayTitle", "default_display_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DefaultIsDisplayed", "default_display_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DefaultIsEditable", "default_edit_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("DisplaySequence", "display_seq", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DisplayTitle", "display_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true)); // Display Title can be empty.
    MAP.addMapping(new DbBooleanMapping("IsDisplayed", "display_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsEditable", "edit_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
