/*
 * Declares the object/relational map that binds ModuleModuleGroup properties to columns of the
 * module_module_group table. The static block fills it once, when the class loads. The loader and
 * persister pass these property names to addWhere and addParameter, so a renamed property here
 * must also be renamed there.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleModuleGroup;

/**
 * @see blackboard.portal.data.ModuleModuleGroup
 */
public class ModuleModuleGroupDbMap
{
  /**
   * Object/Relational Map for ModuleModuleGroup
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ModuleModuleGroup.class, "module_module_group");
  
  static 
  {
    MAP.addMapping(new DbIdMapping("id", ModuleModuleGroup.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Each foreign key carries its target's DATA_TYPE, so loaded ids are typed as ModuleGroup and
    // Module ids.
    MAP.addMapping(new DbIdMapping("ModuleGroupId", ModuleGroup.DATA_TYPE, "module_group_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
