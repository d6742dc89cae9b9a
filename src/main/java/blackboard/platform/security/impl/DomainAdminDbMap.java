/*
 * Declares the table mapping for DomainAdmin objects, filled once by the static block when the
 * class loads. Each row links a user, a system role string and a domain.
 */
package blackboard.platform.security.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainAdmin;

public class DomainAdminDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(DomainAdmin.class, "domain_admin");

  static
  {
    MAP.addMapping(new DbIdMapping("id",DomainAdmin.DATA_TYPE,"pk1",
        Use.OUTPUT,Use.NONE,true));
    // Both uses are NONE for the created and modified dates, unlike the INPUT mappings below, so
    // these columns are not supplied as input by this map.
    MAP.addMapping(new DbCalendarMapping("createdDate","dtcreated",Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate","dtmodified",Use.NONE,Use.NONE, false));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE,"user_pk1", Use.INPUT,Use.INPUT,false));
    // The role is kept as a plain string column rather than an id.
    MAP.addMapping(new DbStringMapping("roleId", "system_role", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbIdMapping("domainId", Domain.DATA_TYPE, "domain_pk1", Use.INPUT, Use.INPUT, false));
  }
}
