/*
 * Builds at class load the single mapping between RubricRow properties and the rubric_row table,
 * which the row loader and persister both fetch through getMap. Only four properties are mapped:
 * the row id, its parent rubric, a header string and a position number.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping factory for the RubricRow data type
 *
 */
public class RubricRowMappingFactory implements MappingStrategy<DbObjectMap> {

	private static final DbObjectMap MAP;
	
	static {
		
		MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricRow.class, "rubric_row"),
				new RubricRowMappingFactory());
		
	}
	
	/**
	 * Builds the mapping.
	 */
	@Override
	public DbObjectMap buildMapping(DbObjectMap map) {
		
		map.addMapping(new DbIdMapping("id",RubricRow.DATA_TYPE,"pk1",DbMapping.Use.OUTPUT,DbMapping.Use.NONE,true));
		// rubricId links the row to its rubric through rubric_pk1. It is the key used when a
		// rubric's rows are loaded or deleted together.
		map.addMapping(new DbIdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbStringMapping("header", "header", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// The row loader sorts on position, so renaming this property here means changing that
		// query too.
		map.addMapping(new DbIntegerMapping("position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		
		return map;
		
	}
	
	/**
	 * Returns the mapping object.
	 */
	public final static DbObjectMap getMap() {
		
		return MAP;
		
	}
	
}
