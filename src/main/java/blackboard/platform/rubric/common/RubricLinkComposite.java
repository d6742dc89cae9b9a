/*
 * Narrows the base composite to an EvaluationEntity and a RubricLink, with the sub association
 * entity left null.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricLink;

/**
 * A rubric linked to an evaluation entity.
 */
public class RubricLinkComposite extends BaseRubricAssocComposite
{
  public RubricLinkComposite( EvaluationEntity entity, RubricLink link, Rubric rubric )
  {
    super( entity, link, rubric, null );
  }
}
