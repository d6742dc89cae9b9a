/*
 * Joins one rubric to one grade column by their two ids. Unlike BaseRubricAssociation it keeps no
 * version, visibility or sub association. Both ids start as Id.UNSET_ID, and the two-argument
 * constructor stores whatever it is given, including null.
 */
package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A rubric joined to a grade column (table gradebook_rubric).
 */
public class CourseRubricAssociation extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CourseRubricAssociation.class);

  private Id _rubricId = Id.UNSET_ID;
  private Id _gradebookId = Id.UNSET_ID;

  public CourseRubricAssociation()
  {
  }

  public CourseRubricAssociation( Id rubricId, Id gradebookId )
  {
    _rubricId = rubricId;
    _gradebookId = gradebookId;
  }

  public Id getRubricId()
  {
    return _rubricId;
  }

  public void setRubricId( Id rubricId )
  {
    _rubricId = rubricId;
  }

  public Id getGradebookId()
  {
    return _gradebookId;
  }

  public void setGradebookId( Id gradebookId )
  {
    _gradebookId = gradebookId;
  }
}
