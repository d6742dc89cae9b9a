/*
 * Describes how ModuleLayout fields map to columns of the module_layout table. The map is built
 * once in a static initializer and shared through MAP by the ModuleLayout loader and persisters in
 * this package. The mapping names given here, such as "id", "ModuleId" and "LayoutId", are the
 * keys that those classes pass to addWhere. The same map supplies the column lists that the
 * loader's custom SQL selects.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;

public class ModuleLayoutDbMap 
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(ModuleLayout.class, "module_layout");
    // The id mapping differs from the other mappings in its use flags and in its final true
    // argument.
    MAP.addMapping(new DbIdMapping("id", ModuleLayout.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("LayoutId", Layout.DATA_TYPE, "layout_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ColumnNumber", "column_number", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ManuallyAddedInd", "manually_added_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("MinimizedInd", "minimized_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
 }
