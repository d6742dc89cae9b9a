/*
 * Maps SystemRegistryEntry objects to system_registry rows once at class load. The loader's select
 * queries read every column listed here, and the whole table becomes one Registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database map for blackboard.data.registry.SystemRegistryEntry
 */
public class SystemRegistryEntryDbMap
{
  /**
   * Persistence mapping
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(SystemRegistryEntry.class, "system_registry");
  
  static {
    MAP.addMapping(new DbIdMapping("id", SystemRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Only a modification date is mapped, with Use.NONE for both uses; unlike the forum map, there
    // is no creation date.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false)); 
    
    // Key and Value both use the six-argument form ending in true, unlike Description.
    MAP.addMapping(new DbStringMapping("Key",   "registry_key",     DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Value",   "registry_value",   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // CanBeModified is stored in the permissions column through a boolean mapping.
    MAP.addMapping(new DbBooleanMapping("CanBeModified", "permissions", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Description",   "description",   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
             
  }
}
