/*
 * Defines the shared mapping between SystemRole objects and the system_roles table, used by
 * SystemRoleDbLoaderImpl for its simple queries and to unmarshal its joined query.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.SystemRole;

public class SystemRoleDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(SystemRole.class, "system_roles");

    MAP.addMapping(new DbIdMapping("id", SystemRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Property names such as "Identifier" and "IsRemovable" are the strings the loader passes to
    // addWhere and addNotEqualsWhere, so renaming one here means changing those calls too.
    MAP.addMapping(new DbStringMapping("Identifier", "system_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsRemovable", "removable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
