/*
 * Maps each Tab property to a column of the "tab" table in one shared, static DbObjectMap.
 * TabDbLoaderImpl builds every query from MAP: its simple selects filter and sort by the property
 * names registered here, and its per-user query takes both its select column list and its
 * unmarshaller from MAP under the alias "t". A property name used in a query must match a name
 * registered below.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DbObjectMap for Tab
 */
@Deprecated
public class TabDbMap
  {
  /** Map for mapping a tab */
  public static final DbObjectMap MAP = new DbBbObjectMap(Tab.class, "tab");

  /**
   * Java runs this block right after MAP is assigned, during class initialization, so any code
   * that reaches MAP through this class finds every mapping already in place.
   */
  static
    {
    // Property "id" is column pk1 and is typed with Tab.DATA_TYPE; loadById filters on this name.
    // It is the only mapping here built with OUTPUT and NONE and a trailing true.
    MAP.addMapping(new DbIdMapping("id", Tab.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbBooleanMapping("AllowDelete", "allow_delete", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowDisable", "allow_disable", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Label, the four section labels, ShortName and ExtRef take a sixth true argument that
    // NavigationItemHandle and Url do not.
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // loadByNavigationItem filters on "NavigationItemHandle", so renaming this property breaks
    // that lookup.
    MAP.addMapping(new DbStringMapping("NavigationItemHandle", "internal_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // loadAll sorts on "Position"; the per-user query instead names the position column directly
    // in its SQL.
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Url", "url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("RestrictToRoles", "restrict_to_roles", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsLinksAvailable", "links_avl_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsSearchAvailable", "search_avl_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsSponsorsAvailable", "sponsors_avl_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsToolsAvailable", "tools_avl_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("LinksLabel", "links_label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("SearchLabel", "search_label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("SponsorsLabel", "sponsors_label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ToolsLabel", "tools_label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("ShortName", "short_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    }
  }
