/*
 * Declares the mapping between ModuleType properties and the module_type table, built once in the
 * static block. ModuleTypeDbLoaderImpl filters and sorts on the property names "id", "ExtRef",
 * "PlugInId" and "Title", so those names must stay in step with that class.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.ModuleType;

public class ModuleTypeDbMap 
{
  
  /**
   * Object/Relational Map for ModuleType
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ModuleType.class, "module_type");
  
  static 
  {
    // The key column pk1 is registered as the "id" property, the one loadById filters on.
    MAP.addMapping(new DbIdMapping("id", ModuleType.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Links a type to its plug-in through plugins_pk1, with ids typed as PlugIn ids.
    // loadByPluginId filters on this property.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));             
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));      
    // ExtRef is the property loadByExtRef filters on, and loadAll uses its value as a cache key.
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ClassName", "class", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("JspDir", "jsp_dir", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ViewJsp", "view_jsp", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("EditJsp", "edit_jsp", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("AdminJsp", "admin_jsp", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Both indicator flags use DbBooleanMapping, which converts between the stored column and a
    // Java boolean.
    MAP.addMapping(new DbBooleanMapping("UICreatableInd", "ui_creatable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("EnabledInd", "enabled_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("WebappContext", "webapp_context", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
