/*
 * Declares how NavigationItem properties map to columns of the navigation_item table, built once
 * by a static initializer when the class loads. The property names given here, such as "Family",
 * "SubGroup", "Position", "Label" and "ComponentType", are the names the loader passes to addWhere
 * and addOrderBy. The persister uses the same MAP for its save and delete queries. The two enum
 * mappings pair each constant with the string stored for it and name a default constant.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class NavigationItemDbMap
{
	/**
	 * Assigned once in the static block below; the loader and the persister all read this single
	 * instance.
	 */
	public static final DbObjectMap MAP;

	static
	{
		MAP = new DbBbObjectMap(NavigationItem.class, "navigation_item");
		// The id property maps to column pk1. It is the only mapping here built with Use.OUTPUT
		// and Use.NONE instead of INPUT for both.
		MAP.addMapping(new DbIdMapping("id", NavigationItem.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
		MAP.addMapping(new DbStringMapping("Application", "application", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Description", "description", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("EntitlementUid", "entitlement_uid", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Family", "family", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Href", "href", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbMaskMapping("IsEnabledMask", "enabled_mask", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Label", "label", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("LaunchInd", "launch_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbIntegerMapping("Position", "position", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("RedirectUrl", "redirect_url", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Src", "src", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("SubGroup", "sub_group", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("UserLabel", "user_label", Use.INPUT, Use.INPUT, false, true));
		MAP.addMapping(new DbBooleanMapping("IsVisible", "visible_ind", Use.INPUT, Use.INPUT, false));

		// Each bind call pairs a ComponentType constant with the string stored in component_type.
		// The loaders filter on this property name, for example with COURSE_ENTRY in
		// loadByCourseApplication.
		DbBbEnumMapping ctMap = new DbBbEnumMapping("ComponentType", "component_type", Use.INPUT, Use.INPUT, false);
		ctMap.bind(NavigationItem.ComponentType.ADMIN_ENTRY, "ADMIN_ENTRY");
		ctMap.bind(NavigationItem.ComponentType.CHILD,"CHILD");
		ctMap.bind(NavigationItem.ComponentType.COURSE_ENTRY,"COURSE_ENTRY");
		ctMap.bind(NavigationItem.ComponentType.CP_ENTRY,"CP_ENTRY");
		ctMap.bind(NavigationItem.ComponentType.MENU_ITEM,"MENU_ITEM");
		ctMap.bind(NavigationItem.ComponentType.NONE,"NONE");
		ctMap.bind(NavigationItem.ComponentType.SYSTEM_ENTRY,"SYSTEM_ENTRY");
		ctMap.setDefault(NavigationItem.ComponentType.DEFAULT);
		MAP.addMapping(ctMap);

		// NavigationType is stored the same way in navigation_type, with three bound constants and
		// DEFAULT named as the default.
		DbBbEnumMapping ntMap = new DbBbEnumMapping("NavigationType", "navigation_type", Use.INPUT, Use.INPUT, false);
		ntMap.bind(NavigationItem.NavigationType.COURSE, "COURSE");
		ntMap.bind(NavigationItem.NavigationType.SYSTEM, "SYSTEM");
		ntMap.bind(NavigationItem.NavigationType.GROUP, "GROUP");
		ntMap.setDefault(NavigationItem.NavigationType.DEFAULT);
		MAP.addMapping(ntMap);
	}
}
