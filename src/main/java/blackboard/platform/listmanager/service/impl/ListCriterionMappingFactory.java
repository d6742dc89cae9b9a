/*
 * Describes how ListCriterion maps to the list_criterion table. The map is built once at class
 * load and shared through getMap with the criterion loader, the criterion persister and the join
 * query that pairs criteria with their values.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.ListCriterion;

public class ListCriterionMappingFactory implements MappingStrategy<DbObjectMap>
{
    private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ListCriterion.class, "list_criterion"), new ListCriterionMappingFactory());

    public DbObjectMap buildMapping(DbObjectMap map)
    {
        map.addMapping(new DbIdMapping("id", ListCriterion.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));
        // Ties each criterion to its list definition through list_definition_pk1, the column that
        // the loader and deleteByListDefId filter on.
        map.addMapping(new DbIdMapping("listDefinitionId", ListDefRecord.DATA_TYPE, "list_definition_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("entityType", "entity_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("attributeName", "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // The operator column holds a ListCriterion.Operator value, and every constant of that
        // enum is passed in as the allowed set.
        map.addMapping(new DbJavaEnumMapping("operator", "operator", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListCriterion.Operator.values()));

        return map;
    }

    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}
