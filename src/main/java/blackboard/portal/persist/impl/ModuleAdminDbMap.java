/*
 * Builds, once, the map for module_admin rows, each pairing one module id with one user id under
 * its own key. ModuleAdminDbLoaderImpl selects from this map by the "UserId" name.
 */
package blackboard.portal.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleAdmin;

/**
 * Maps ModuleAdmin properties to module_admin columns.
 */
public class ModuleAdminDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(ModuleAdmin.class, "module_admin");
    MAP.addMapping(new DbIdMapping("id", ModuleAdmin.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The user id is stored in users_pk1, the same column name LayoutDbMap uses for a layout's
    // owner.
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
