/*
 * Builds, once, the map from Module properties to the columns of the module table: text fields, a
 * formatted description, a plug-in id, a run of boolean flags and a sort priority. The first
 * argument of each mapping is the property name that queries pass to addWhere, as the loaders here
 * do with other maps, so a rename here must match the names callers use.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.Module;

/**
 * Maps Module properties to module columns; the loader filters and sorts by these names.
 */
public class ModuleDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Module.class, "module");
    // The key mapping differs from the rest in its OUTPUT, NONE and true arguments.
    MAP.addMapping(new DbIdMapping("id", Module.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The description spans two columns, with the text stored in description and its format in
    // format_type; this is the only mapping with a second trailing boolean.
    MAP.addMapping(new DbFormattedTextMapping("Description", "description", "format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Links to a module type by its external reference string rather than by a key.
    MAP.addMapping(new DbStringMapping("ModuleTypeExtRef", "module_type_ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The flags from here down use DbBooleanMapping, as default_ind does in LayoutDbMap, whose
    // rows the layout delete query matches with 'N'.
    MAP.addMapping(new DbBooleanMapping("EnabledInd", "enabled_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("InstallAvailable", "install_available", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ManageableInd", "manageable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AdminInd", "admin_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AsyncInd", "async_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DetachableInd", "detachable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DeletableInd", "deletable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("HideTitleInd", "hide_title_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("UserAddableInd", "user_addable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowPersonalization", "allow_personalization", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AvailableCourseInd", "available_course_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AvailableOrgInd", "available_org_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // SortPriority is the only integer column in this map.
    MAP.addMapping(new DbIntegerMapping("SortPriority", "sort_priority", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
