/*
 * Defines the one column mapping shared by the system registry loader and persister, binding
 * AdminSystemRegistryEntry properties to columns of system_info_registry. The mapping is built
 * once, in a static initializer that runs when the class is first used.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AdminSystemRegistryEntryDbMap
{
	public static final DbObjectMap MAP;
	static {
		MAP = new DbBbObjectMap(AdminSystemRegistryEntry.class, "system_info_registry");
		// "id" is the property name the loader and persister pass to addWhere for lookups and
		// deletes by primary key, so the two spellings must agree.
		MAP.addMapping(new DbIdMapping("id", AdminSystemRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		// "Key" is the property the persister's deleteByKey filters on; loadByKey does not use it,
		// because it reads keys from the cached Registry instead.
		MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbBooleanMapping("CanBeModified", "permission", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));	
	}

}
