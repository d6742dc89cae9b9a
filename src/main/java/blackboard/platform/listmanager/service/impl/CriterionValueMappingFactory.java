/*
 * Builds the mapping between CriterionValue objects and the criterion_value table, which both the
 * value loader and the value persister use.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.ListCriterion;

public class CriterionValueMappingFactory implements MappingStrategy<DbObjectMap>
{
    /**
     * Built once when the class is initialised and then shared. getMap always hands out this one
     * instance, so the map is never rebuilt per query.
     */
    private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(CriterionValue.class, "criterion_value"), new CriterionValueMappingFactory());

    public DbObjectMap buildMapping(DbObjectMap map)
    {
        map.addMapping(new DbIdMapping("id", CriterionValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));
        // Links each value to its owning list criterion through list_criterion_pk1, typed with
        // ListCriterion's data type so the stored id is of that kind.
        map.addMapping(new DbIdMapping("listCriterionId", ListCriterion.DATA_TYPE, "list_criterion_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("value", "value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        return map;
    }

    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}
