/*
 * Declares the shared mapping between NavigationApplication properties and the columns of the
 * "application" table, used by the loader's queries and the persister's writes and deletes. The
 * static block fills MAP once, when the class is first initialized. The property names registered
 * here, such as "id", "Application", "Label", "PlugInId" and "IsCrsTool", are the strings the
 * loader passes to addWhere, addOrderBy and its criteria, so renaming one means changing those
 * calls. DbMaskMapping is used without an import, so it is declared in this package.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.proxytool.dao.ProxyTool;

public class NavigationApplicationDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(NavigationApplication.class, "application");

  static
  {
    // Only the id mapping uses OUTPUT and NONE and a final flag of true; every other column is
    // mapped with INPUT for both uses and false.
    MAP.addMapping(new DbIdMapping("id", NavigationApplication.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // The loader's BB filter selects rows where both of these ids are null, and its PLUGIN and
    // PROXYTOOL filters join on or test them.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("ProxyToolId", ProxyTool.DATA_TYPE, "proxy_tools_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbMaskMapping("AllowGuestMask", "allow_guest_mask", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbMaskMapping("AllowObserverMask", "allow_observer_mask", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("CanAllowGuest", "can_allow_guest_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("CanAllowObserver", "can_allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("CanRelabel", "can_relabel_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("CanConfigure", "can_configure_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("ConfigureUrl", "configure_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbMaskMapping("IsEnabledMask", "enabled_mask", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsRelabeled", "relabel_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("LargeIcon", "large_icon", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("SmallIcon", "small_icon", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("UseSsl", "ssl_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // These four flags back the Type conditions: SYSTEM, COURSE, ORG and GROUP each test one of
    // them for true.
    MAP.addMapping(new DbBooleanMapping("IsSysTool", "system_tool_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsCrsTool", "course_tool_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsOrgTool", "org_tool_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsGrpTool", "group_tool_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
