/*
 * Narrows the base composite to an AssociationEntity and a RubricAssociation, and always starts
 * with no sub association entity.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;

/**
 * A rubric joined to an association entity.
 */
public class RubricAssociationComposite extends BaseRubricAssocComposite
{
  public RubricAssociationComposite( AssociationEntity entity, RubricAssociation association, Rubric rubric )
  {
    super( entity, association, rubric, null );
  }
}
