/*
 * Maps the tab_institution_roles table, where each row joins a tab to a role, for
 * TabInstitutionRoleDbLoaderImpl, which builds its queries from this map and filters on id or
 * TabId.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * DbObjectMap for TabInstitutionRole
 */
@Deprecated
public class TabInstitutionRoleDbMap
  {
  public static final DbObjectMap MAP = new DbBbObjectMap(TabInstitutionRole.class,
                                                          "tab_institution_roles");
  static
    {

    MAP.addMapping(new DbIdMapping("id", TabInstitutionRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
                                   true));
    // loadByTabId filters on "TabId"; the column holds the tab's pk1 as an id typed with
    // Tab.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("TabId", Tab.DATA_TYPE, "tab_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The column institution_roles_pk1 is read into PortalRoleId and typed with
    // PortalRole.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
  }
