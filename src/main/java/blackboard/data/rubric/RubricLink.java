/*
 * Pairs a rubric, through the values kept by BaseRubricAssociation, with the id of one evaluation
 * entity; a RubricEvaluation refers to a link through its rubric link id.
 */
package blackboard.data.rubric;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A rubric joined to an evaluation entity (table rubric_link); evaluations hang off links.
 */
public class RubricLink extends BaseRubricAssociation
{
  public static final DataType DATA_TYPE = new DataType(RubricLink.class);

  private Id _evalEntityId = Id.UNSET_ID;

  public RubricLink()
  {
  }

  /**
   * Passes the shared values to the superclass and keeps only the evaluation entity id here.
   */
  public RubricLink( Id rubricId, Id evalEntityId, Integer version, boolean rubricVisible, Id subRubricAssociationId )
  {
    super( rubricId, version, rubricVisible, subRubricAssociationId );
    _evalEntityId = evalEntityId;
  }

  public Id getEvalEntityId()
  {
    return _evalEntityId;
  }

  public void setEvalEntityId( Id evalEntityId )
  {
    _evalEntityId = evalEntityId;
  }
}
