/*
 * Builds, once, the map for the table that links a layout family to a module it requires. Each row
 * holds its own key and the two foreign ids for one family-and-module pair.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;

/**
 * Maps LayoutFamilyRequiredModule properties to layout_family_req_module columns.
 */
public class LayoutFamilyRequiredModuleDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(LayoutFamilyRequiredModule.class, "layout_family_req_module");
    MAP.addMapping(new DbIdMapping("id", LayoutFamilyRequiredModule.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Only the two ids are stored, so a family that requires several modules has one row per
    // module.
    MAP.addMapping(new DbIdMapping("LayoutFamilyId", LayoutFamily.DATA_TYPE, "layout_family_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
