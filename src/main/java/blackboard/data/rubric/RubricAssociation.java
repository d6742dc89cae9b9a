/*
 * Pairs a rubric, through the values kept by BaseRubricAssociation, with the id of one association
 * entity.
 */
package blackboard.data.rubric;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A rubric joined to an association entity (table rubric_association).
 */
public class RubricAssociation extends BaseRubricAssociation
{
  public static final DataType DATA_TYPE = new DataType(RubricAssociation.class);

  private Id _associationEntityId = Id.UNSET_ID;

  public RubricAssociation()
  {
  }

  /**
   * Hands rubric id, version, visibility and sub-association id to the superclass constructor and
   * keeps only the entity id here; the no-argument form leaves the entity id as Id.UNSET_ID.
   */
  public RubricAssociation( Id rubricId, Id associationEntityId, Integer version, boolean rubricVisible,
                            Id subRubricAssociationId )
  {
    super( rubricId, version, rubricVisible, subRubricAssociationId );
    _associationEntityId = associationEntityId;
  }

  public Id getAssociationEntityId()
  {
    return _associationEntityId;
  }

  public void setAssociationEntityId( Id associationEntityId )
  {
    _associationEntityId = associationEntityId;
  }
}
