/*
 * Defines the column mapping for CourseRegistryEntry over course_registry. It is built once in a
 * static initializer and shared by the course registry loader and persister, which filter on its
 * "id", "Key" and "CourseId" properties.
 */
package blackboard.persist.registry.impl;

import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseRegistryEntryDbMap
{
	public static final DbObjectMap MAP;
	static {
		MAP = new DbBbObjectMap(CourseRegistryEntry.class, "course_registry");
		MAP.addMapping(new DbIdMapping("id", CourseRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// The course id is the one Id here spread over two columns, crsmain_pk1 and
		// crsmain_sos_id_pk2. It is typed by Course.DATA_TYPE rather than by the entry's own type.
		MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", "crsmain_sos_id_pk2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// RowStatus is mapped, but no query in the course loader or persister filters on it, so
		// entries are returned whatever their row status.
		MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}

}
