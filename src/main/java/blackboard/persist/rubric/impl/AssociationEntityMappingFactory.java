/*
 * Describes how AssociationEntity fields map to columns of the association_entity table.
 * buildMapping registers the pk1 primary key and four id columns, one per AssociationEntity.Type,
 * each typed with that Type's data type. The resulting map is built once into a static field and
 * shared by the loader and persister through getMap. The property names registered here are the
 * strings those classes pass to addWhere and DeleteByIdQuery, so renaming one requires changing
 * those callers too.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping for <code>blackboard.data.rubric.AssociationEntity</code> objects.
 */
public class AssociationEntityMappingFactory implements MappingStrategy<DbObjectMap>
{

    /**
     * Built once when the class is initialised; a new instance of this class is passed as the
     * strategy that fills the reflection-based map for the association_entity table.
     */
    private static final DbObjectMap MAP = 
        MappingBuilder.buildMapping(new ReflectionObjectMap(AssociationEntity.class, "association_entity"),
                                    new AssociationEntityMappingFactory());

    /**
     * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
     */
    public DbObjectMap buildMapping(DbObjectMap map)
    {
        // The primary key differs from the other mappings: it is OUTPUT and NONE with the final
        // flag true, while the four foreign ids below are INPUT and INPUT with false.
        map.addMapping(new DbIdMapping("id",
                                       AssociationEntity.DATA_TYPE,
                                       "pk1", 
                                       DbMapping.Use.OUTPUT, 
                                       DbMapping.Use.NONE, 
                                       true));
        
        // The data type given here is the same value that loadByEntityObjectId and
        // deleteByEntityObjectId compare against, which ties each kind of id to its column.
        map.addMapping(new DbIdMapping("sogId",
                                       AssociationEntity.Type.SOG.getDataType(),
                                       "clp_sog_pk1",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));

        map.addMapping(new DbIdMapping("sogActivityId",
                                       AssociationEntity.Type.SOG_ACTIVITY.getDataType(),
                                       "clp_sog_activity_pk1",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));

        map.addMapping(new DbIdMapping("portfolioTemplateId",
                                       AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType(),
                                       "prtfl_tmplt_pk1",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));
        
        map.addMapping(new DbIdMapping("evidenceAreaTemplateId",
                                       AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType(),
                                       "evdnc_tmplt_pk1",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));
        // Returns the same map instance it was given, now holding the five mappings.
        return map;
    }

    /**
     * Returns the mapping object
     * 
     * @return The mapping.
     */
    public static final DbObjectMap getMap()
    {
        // Every caller receives this same shared instance.
        return MAP;
    }
}
