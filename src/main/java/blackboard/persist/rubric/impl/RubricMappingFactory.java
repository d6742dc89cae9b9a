/*
 * Builds, once at class load, the mapping between Rubric properties and the rubric table. A
 * reflection map of Rubric is filled by buildMapping and kept in a static field that getMap
 * returns. The mapping covers ids for the owning work context, course and creator, along with text
 * fields, two enum columns, flags, and creation and modification dates.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.course.Course;
import blackboard.data.rubric.Rubric;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.workctx.WorkContext;

/**
 * Mapping factory for the Rubric data type.
 *
 */
public class RubricMappingFactory implements MappingStrategy<DbObjectMap> {

	private static final DbObjectMap MAP;
	
	static {
		
		MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(Rubric.class, "rubric"), 
				new RubricMappingFactory());
		
	}
	
	/**
	 * Builds the mapping.
	 */
	@Override
	public DbObjectMap buildMapping(DbObjectMap map) {
		
		map.addMapping(new DbIdMapping("id",Rubric.DATA_TYPE,"pk1",DbMapping.Use.OUTPUT,DbMapping.Use.NONE,true));
		// Property names on the left are the names queries must use. The column names on the right
		// differ for several of them, such as description stored in rubric_desc and contactName in
		// contact.
		map.addMapping(new DbIdMapping("workContextId",WorkContext.DATA_TYPE,"work_ctx_pk1",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
		map.addMapping(new DbIdMapping("courseId",Course.DATA_TYPE,"course_pk1",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
		map.addMapping(new DbStringMapping("title","title",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
		map.addMapping(new DbStringMapping("description","rubric_desc",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
		map.addMapping(new DbStringMapping("contactName","contact",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false,true));
		map.addMapping(new DbIntegerMapping("version","version",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
		map.addMapping(new DbIdMapping("creatorId",User.DATA_TYPE,"creator_user_pk1",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
		// Enum properties are stored through the enum's values() together with its dbValues array,
		// and those two arrays are what the mapping works from.
		map.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Rubric.Type.values(), Rubric.Type.dbValues));
		map.addMapping(new DbJavaEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Rubric.Status.values(), Rubric.Status.dbValues));
		map.addMapping(new DbBooleanMapping("public", "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbBooleanMapping("deleted", "deleted_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbIntegerMapping("maxValue", "max_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbStringMapping("keywords", "keywords", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// Both date mappings use NONE for the first Use setting. creationDate is NONE for both
		// settings, while modifiedDate takes INPUT for the second, so the two dates are not
		// handled alike.
		map.addMapping(new DbCalendarMapping("creationDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
		map.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
		
		return map;
		
	}
	
	/**
	 * Returns the mapping object.
	 */
	public final static DbObjectMap getMap() {
		
		return MAP;
		
	}
	
}
