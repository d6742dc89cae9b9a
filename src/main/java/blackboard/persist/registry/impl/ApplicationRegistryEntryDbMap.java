/*
 * Defines the column mapping for ApplicationRegistryEntry over the forum_registry table. It is
 * built once in a static initializer and shared by the application registry loader and persister.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ApplicationRegistryEntryDbMap
{
	public static final DbObjectMap MAP;
	static {
		MAP = new DbBbObjectMap(ApplicationRegistryEntry.class, "forum_registry");
		MAP.addMapping(new DbIdMapping("id", ApplicationRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		// "Key" and "Application" are the property names that the loader and persister filter on;
		// a query that names only "Key" is not narrowed to one application.
		MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}

}
