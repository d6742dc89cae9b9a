/*
 * Builds, once, the column mapping that ties RubricLink properties to the rubric_link table. The
 * static initializer passes a reflection map of the class and a new instance of this factory to
 * MappingBuilder, and buildMapping adds one mapping per property. getMap then returns that single
 * shared map to the persister.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping factory for the RubricLink data object.
 *
 */
public class RubricLinkMappingFactory implements MappingStrategy<DbObjectMap> {

	private static final DbObjectMap MAP;
	
	static {
		
		// Runs when the class is first loaded, so the mappings are built once and getMap cannot be
		// reached before MAP is assigned.
		MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricLink.class, "rubric_link"), 
				new RubricLinkMappingFactory());
		
	}
	
	/**
	 * Builds the mapping.
	 */
	@Override
	public DbObjectMap buildMapping(DbObjectMap map) {
		
		// The id mapping differs from the rest: it uses Use.OUTPUT with Use.NONE and a true final
		// flag, where each other property here uses INPUT twice and false.
		map.addMapping(new DbIdMapping("id",RubricLink.DATA_TYPE,"pk1",DbMapping.Use.OUTPUT,DbMapping.Use.NONE,true));
		map.addMapping(new DbIdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbIdMapping("evalEntityId", EvaluationEntity.DATA_TYPE, "eval_entity_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbIntegerMapping("version", "version", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbIdMapping("subRubricAssociationId",  RubricAssociation.DATA_TYPE, "sub_rubric_assoc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		map.addMapping(new DbBooleanMapping("rubricVisible", "rubric_visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		
		return map;
		
	}
	
	/**
	 * Returns the mapping object.
	 */
	public final static DbObjectMap getMap() {
		
		return RubricLinkMappingFactory.MAP;
		
	}
	
}
