/*
 * Builds, once at class load, the database mapping of ReportDefinitionTag to the report_def_tag
 * table: a pk1 key plus id columns for the report definition and the tag. getMap returns that
 * single shared map, which ReportDefinitionSearch uses for its tag join and its untagged subquery.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionTag;
import blackboard.platform.tagging.Tag;

public class ReportDefinitionTagMappingFactory implements MappingStrategy<DbObjectMap>
{
	private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportDefinitionTag.class, "report_def_tag"), new ReportDefinitionTagMappingFactory());

	@Override
	public DbObjectMap buildMapping(DbObjectMap map)
	{
		map.addMapping(
				new DbIdMapping(IdentifiableDef.ID, ReportDefinitionTag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		
		// These property names come from ReportDefinitionTagDef, the same names the search uses
		// when it joins on report_def_pk1 and tag_pk1.
		map.addMapping(
				new DbIdMapping(ReportDefinitionTagDef.REPORT_DEF_ID, ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		map.addMapping(
				new DbIdMapping(ReportDefinitionTagDef.TAG_ID, Tag.DATA_TYPE, "tag_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		return map;
	}

	public static final DbObjectMap getMap()
	{
		return MAP;
	}
}
