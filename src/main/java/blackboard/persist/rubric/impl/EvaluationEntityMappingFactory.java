/*
 * Builds, once at class load, the single database mapping for evaluation entities over the
 * "evaluation_entity" table, which the loader and persister fetch through getMap; this class is
 * handed to MappingBuilder as the strategy that adds the key and the two owner-id columns.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping factory for evaluation entity
 */
public class EvaluationEntityMappingFactory implements MappingStrategy<DbObjectMap>
{

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(EvaluationEntity.class,
      "evaluation_entity"), new EvaluationEntityMappingFactory());

  /**
   * Adds the id, portfolio id and evidence area id column mappings to the given map.
   */
  @Override
  public DbObjectMap buildMapping(DbObjectMap m)
  {
    // Only the key mapping passes true as its last argument; both owner-id mappings pass false and
    // use INPUT in both positions.
    DbMapping idMapping = new DbIdMapping("id", EvaluationEntity.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true);
    m.addMapping(idMapping);

    // The property names "portfolioId" and "evidenceAreaId" must match those used in addWhere and
    // DeleteByIdQuery calls.
    DbMapping portfolioIdMapping = new DbIdMapping("portfolioId",
        EvaluationEntity.Type.EPORTFOLIO.getDataType(), "prtfl_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    m.addMapping(portfolioIdMapping);

    DbMapping evidenceAreaIdMapping = new DbIdMapping("evidenceAreaId",
        EvaluationEntity.Type.EVIDENCE_AREA.getDataType(), "evdnc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false);
    m.addMapping(evidenceAreaIdMapping);
    return m;
  }

  /**
   * 
   * @return DbObjectMap
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
