/*
 * Records one choice in an evaluation: which cell was picked in which row, tied to the evaluation
 * by its id. All three ids start as Id.UNSET_ID, and the setters store whatever is passed without
 * checking the ids against each other.
 */
package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The cell a reviewer chose in one row of a rubric evaluation (table rubric_cell_eval).
 */
public class RubricCellEvaluation extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricCellEvaluation.class);

  private Id _rubricEvaluationId = Id.UNSET_ID;
  private Id _rubricRowId = Id.UNSET_ID;
  private Id _rubricCellId = Id.UNSET_ID;

  public Id getRubricEvaluationId()
  {
    return _rubricEvaluationId;
  }

  public void setRubricEvaluationId( Id rubricEvaluationId )
  {
    _rubricEvaluationId = rubricEvaluationId;
  }

  public Id getRubricRowId()
  {
    return _rubricRowId;
  }

  public void setRubricRowId( Id rubricRowId )
  {
    _rubricRowId = rubricRowId;
  }

  public Id getRubricCellId()
  {
    return _rubricCellId;
  }

  public void setRubricCellId( Id rubricCellId )
  {
    _rubricCellId = rubricCellId;
  }
}
