/*
 * Builds, once, the map from ModuleGroup properties to the columns of module_group: the key, an
 * external reference, the portal role id and a group type.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.ModuleGroup;

/**
 * Maps ModuleGroup properties to module_group columns.
 */
public class ModuleGroupDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(ModuleGroup.class, "module_group");
    MAP.addMapping(new DbIdMapping("id", ModuleGroup.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The portal role id is stored in institution_roles_pk1, the column that loadByPortalRoleId
    // filters on.
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The group type is kept as a plain string, with no enum binding like the ones the layout maps
    // use.
    MAP.addMapping(new DbStringMapping("ModuleGroupType", "module_group_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
