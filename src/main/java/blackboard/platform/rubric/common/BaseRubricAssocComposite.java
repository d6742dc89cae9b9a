/*
 * Holds four values for reading. The association entity, rubric association and rubric are fixed
 * at construction. The sub association entity alone can be replaced later through its setter. Both
 * subclasses in this package start it as null.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.Rubric;

/**
 * A rubric together with its association (or link), the entity it is joined to, and the entity of
 * the sub association when one was loaded.
 */
public class BaseRubricAssocComposite
{
  private final BaseAssociationEntity _associationEntity;
  private final BaseRubricAssociation _rubricAssociation;
  private final Rubric _rubric;
  /**
   * This is the only field that is not final, so setSubAssociationEntity can replace it after
   * construction. Callers must set it before relying on it.
   */
  private AssociationEntity _subAssociationEntity;

  /**
   * Each argument is stored as given, with no null checks.
   */
  public BaseRubricAssocComposite( BaseAssociationEntity associationEntity, BaseRubricAssociation rubricAssociation,
                                   Rubric rubric, AssociationEntity subAssociationEntity )
  {
    _associationEntity = associationEntity;
    _rubricAssociation = rubricAssociation;
    _rubric = rubric;
    _subAssociationEntity = subAssociationEntity;
  }

  public BaseAssociationEntity getAssociationEntity()
  {
    return _associationEntity;
  }

  public BaseRubricAssociation getRubricAssociation()
  {
    return _rubricAssociation;
  }

  public Rubric getRubric()
  {
    return _rubric;
  }

  public AssociationEntity getSubAssociationEntity()
  {
    return _subAssociationEntity;
  }

  public void setSubAssociationEntity( AssociationEntity subAssociationEntity )
  {
    _subAssociationEntity = subAssociationEntity;
  }
}
