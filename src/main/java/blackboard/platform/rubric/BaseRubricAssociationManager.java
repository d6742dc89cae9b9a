package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Base class for managers of rubric associations.
 */
public class BaseRubricAssociationManager extends BaseRubricManager
{
  /**
   * Protected for inheriting
   */
  protected BaseRubricAssociationManager()
  {
    super();
  }
  
  /**
   * Convenience enum for cases where an entity type is needed, so that we can
   * avoid repeated instanceof checks.  The values map to "A" (association
   * entity) and "E" (evaluation entity).
   */
  @EnumValueMapping(values={"A", "E"})
  protected enum EntityType
  {
    ASSOCIATION_ENTITY,
    EVALUATION_ENTITY;
  }
  
  /**
   * Provides EntityType for the given entity object id.
   * 
   * @param entityObjectId
   * @return EntityType
   */
  protected EntityType getEntityTypeByEntityObjectId(Id entityObjectId)
  {
    EntityType type = null;
    if (AssociationEntity.isEntityObjectDataTypeSupported(entityObjectId))
    {
      type = EntityType.ASSOCIATION_ENTITY;
    }
    else if (EvaluationEntity.isEntityObjectDataTypeSupported(entityObjectId))
    {
      type = EntityType.EVALUATION_ENTITY;
    }
    else
    {
      throw new IllegalArgumentException("Entity object data type is not supported by rubric association");
    }
    return type;
  }
  
  /**
   * Provides EntityType for the given base rubric association id.
   * 
   * @param baseAssociationId
   * @return EntityType
   */
  protected EntityType getEntityTypeByBaseRubricAssociationId(Id baseAssociationId)
  {
    EntityType type = null;
    if (baseAssociationId.getDataType().equals(RubricAssociation.DATA_TYPE))
    {
      type = EntityType.ASSOCIATION_ENTITY;
    }
    else if (baseAssociationId.getDataType().equals(RubricLink.DATA_TYPE))
    {
      type = EntityType.EVALUATION_ENTITY;
    }
    else
    {
      throw new IllegalArgumentException("Base association id is of a data type " + 
          "not supported by rubric association");
    }
    return type;
  }
  
  /**
   * Provides EntityType for the given base association entity id.
   * 
   * @param baseAssociationEntityId
   * @return EntityType
   */
  protected EntityType getEntityTypeByBaseAssociationEntityId(Id baseAssociationEntityId)
  {
    EntityType type = null;
    if (baseAssociationEntityId.getDataType().equals(AssociationEntity.DATA_TYPE))
    {
      type = EntityType.ASSOCIATION_ENTITY;
    }
    else if (baseAssociationEntityId.getDataType().equals(EvaluationEntity.DATA_TYPE))
    {
      type = EntityType.EVALUATION_ENTITY;
    }
    else
    {
      throw new IllegalArgumentException("Base association entity id is of a data type " + 
          "not supported by rubric association");
    }
    return type;
  }
}
