package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.Id;

/**
 * What a rubric association (to a template or goal) and a rubric link (to an evaluated entity)
 * share: the rubric, its version when joined, an optional sub association and visibility.
 */
public abstract class BaseRubricAssociation extends AbstractIdentifiable
{
  /**
   * Defaults: rubric unset, sub association null, version 0, visible.
   */
  private Id _rubricId = Id.UNSET_ID;
  private Id _subRubricAssociationId;
  /**
   * Boxed, so setVersion(null) and the full constructor can leave it null, and getVersion then
   * returns null.
   */
  private Integer _version = 0;
  private boolean _rubricVisible = true;

  protected BaseRubricAssociation()
  {
  }

  protected BaseRubricAssociation( Id rubricId, Integer version, boolean rubricVisible, Id subRubricAssociationId )
  {
    _rubricId = rubricId;
    _version = version;
    _rubricVisible = rubricVisible;
    _subRubricAssociationId = subRubricAssociationId;
  }

  public Id getRubricId()
  {
    return _rubricId;
  }

  public void setRubricId( Id rubricId )
  {
    _rubricId = rubricId;
  }

  public Id getSubRubricAssociationId()
  {
    return _subRubricAssociationId;
  }

  public void setSubRubricAssociationId( Id subRubricAssociationId )
  {
    _subRubricAssociationId = subRubricAssociationId;
  }

  public Integer getVersion()
  {
    return _version;
  }

  public void setVersion( Integer version )
  {
    _version = version;
  }

  public boolean getRubricVisible()
  {
    return _rubricVisible;
  }

  public void setRubricVisible( boolean rubricVisible )
  {
    _rubricVisible = rubricVisible;
  }
}
