/*
 * Builds, once, the map from LayoutFamily properties to the columns of layout_family.
 * LayoutFamilyDbLoaderImpl reads it for queries and LayoutFamilyDbPersisterImpl for saves.
 */
package blackboard.portal.persist.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;

/**
 * Maps LayoutFamily properties to layout_family columns.
 */
public class LayoutFamilyDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(LayoutFamily.class, "layout_family");
    MAP.addMapping(new DbIdMapping("id", LayoutFamily.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // This is the column that loadByTabId filters on through the "TabId" name.
    MAP.addMapping(new DbIdMapping("TabId", Tab.DATA_TYPE, "tab_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("CustomizableInd", "customizable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The header and the footer each name a Module by its id, in separate columns.
    MAP.addMapping(new DbIdMapping("HeaderModuleId", Module.DATA_TYPE, "header_module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("FooterModuleId", Module.DATA_TYPE, "footer_module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Uses the same codes as the layout type in LayoutDbMap: LAYOUT_1COL is "1", LAYOUT_2COL is
    // "2" and LAYOUT_3COL is "3".
    DbBbEnumMapping typeMap = new DbBbEnumMapping("LayoutFamilyType", "layout_family_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    typeMap.bind(LayoutFamily.Type.LAYOUT_1COL, "1");
    typeMap.bind(LayoutFamily.Type.LAYOUT_2COL, "2");
    typeMap.bind(LayoutFamily.Type.LAYOUT_3COL, "3");
    MAP.addMapping(typeMap);
    // Header and footer width share one code set, with FULL stored as "F" and CONTENT as "C", each
    // in its own column.
    DbBbEnumMapping headerWidthMap = new DbBbEnumMapping("HeaderWidth", "header_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    headerWidthMap.bind(LayoutFamily.Width.FULL, "F");
    headerWidthMap.bind(LayoutFamily.Width.CONTENT, "C");
    MAP.addMapping(headerWidthMap);
    // Built as a second mapping rather than reused, because each mapping names its own property
    // and column.
    DbBbEnumMapping footerWidthMap = new DbBbEnumMapping("FooterWidth", "footer_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    footerWidthMap.bind(LayoutFamily.Width.FULL, "F");
    footerWidthMap.bind(LayoutFamily.Width.CONTENT, "C");
    MAP.addMapping(footerWidthMap);
  }
}
