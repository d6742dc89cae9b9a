/*
 * Builds, once, the map from Layout properties to the columns of the layout table, which
 * LayoutDbPersisterImpl.persist uses. Besides plain ids, a flag, text and integers, it carries two
 * enum mappings that turn enum values into short codes stored in their columns.
 */
package blackboard.portal.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;

/**
 * Maps Layout properties to layout columns.
 */
public class LayoutDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Layout.class, "layout");
    MAP.addMapping(new DbIdMapping("id", Layout.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Links the layout to its family, and deletePersonalizedByLayoutFamilyId filters on this
    // layout_family_pk1 column.
    MAP.addMapping(new DbIdMapping("LayoutFamilyId", LayoutFamily.DATA_TYPE, "layout_family_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // createUserTabLayout sets this to false on user copies, and the delete queries later pick
    // those rows out by default_ind = 'N'.
    MAP.addMapping(new DbBooleanMapping("DefaultInd", "default_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("UIStyle", "ui_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ContentColumn1", "content_column_1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ContentColumn2", "content_column_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ContentColumn3", "content_column_3", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MenuColumnWidth", "menu_column_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The layout type takes LayoutFamily.Type values, bound to the same codes as in LayoutDbMap's
    // family counterpart; for example LAYOUT_3COL is written to layout_type as "3" and read back
    // from "3".
    DbBbEnumMapping typeMap = new DbBbEnumMapping("LayoutType", "layout_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    typeMap.bind(LayoutFamily.Type.LAYOUT_1COL, "1");
    typeMap.bind(LayoutFamily.Type.LAYOUT_2COL, "2");
    typeMap.bind(LayoutFamily.Type.LAYOUT_3COL, "3");
    MAP.addMapping(typeMap);
    // Width-type codes are bound here: PERCENT is stored as "P" and PIXELS as "X".
    DbBbEnumMapping widthTypeMap = new DbBbEnumMapping("MenuColumnWidthType", "menu_column_width_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    widthTypeMap.bind(Layout.WidthType.PERCENT, "P");
    widthTypeMap.bind(Layout.WidthType.PIXELS, "X");
    MAP.addMapping(widthTypeMap);
  }
}
