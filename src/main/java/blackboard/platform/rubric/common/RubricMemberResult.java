package blackboard.platform.rubric.common;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.rubric.RubricRow;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistUtil;

/**
 * One reviewer's grading of one respondent with a rubric: the definition, the link it hangs off,
 * the evaluation (null before the first grading) and the chosen cell of each row.
 */
public class RubricMemberResult
{
  private final RubricDefinition _rubricDefinition;
  private final RubricLink _rubricLink;
  private RubricEvaluation _rubricEvaluation;
  /**
   * Keyed by rubric row id, with one chosen cell per row.
   */
  private Map<Id, RubricCellEvaluation> _rowIdToCellEvaluationMap;
  private final User _reviewer;
  private final User _respondent;

  public RubricMemberResult( RubricDefinition rubricDefinition, RubricLink rubricLink, RubricEvaluation rubricEvaluation,
                             Map<Id, RubricCellEvaluation> rowIdToCellEvaluationMap, User reviewer, User respondent )
  {
    _rubricDefinition = rubricDefinition;
    _rubricLink = rubricLink;
    _rubricEvaluation = rubricEvaluation;
    _rowIdToCellEvaluationMap = rowIdToCellEvaluationMap;
    _reviewer = reviewer;
    _respondent = respondent;
  }

  public RubricLink getRubricLink()
  {
    return _rubricLink;
  }

  public RubricEvaluation getRubricEvaluation()
  {
    return _rubricEvaluation;
  }

  public void setRubricEvaluation( RubricEvaluation rubricEvaluation )
  {
    _rubricEvaluation = rubricEvaluation;
  }

  public Map<Id, RubricCellEvaluation> getRowIdToCellEvaluationMap()
  {
    return _rowIdToCellEvaluationMap;
  }

  public void setRowIdToCellEvaluationMap( Map<Id, RubricCellEvaluation> rowIdToCellEvaluationMap )
  {
    _rowIdToCellEvaluationMap = rowIdToCellEvaluationMap;
  }

  public User getReviewer()
  {
    return _reviewer;
  }

  public User getRespondent()
  {
    return _respondent;
  }

  /**
   * A grading is new until its evaluation has been stored.
   */
  public boolean isNewGrading()
  {
    // An evaluation whose id still needs an insert counts as new, just like a missing one.
    return _rubricEvaluation == null || PersistUtil.willRequireInsert(_rubricEvaluation.getId());
  }

  public boolean hasAssociation()
  {
    return _rubricLink != null;
  }

  /**
   * @return the ids of all rows of the rubric, or null when no definition is held
   */
  public Set<Id> getCompleteRowIdSet()
  {
    // Null, not an empty set, signals that no definition is held. A definition with no rows gives
    // an empty set.
    if ( _rubricDefinition == null || _rubricDefinition.getRowList() == null )
    {
      return null;
    }
    Set<Id> rowIds = new HashSet<Id>();
    for ( RubricRow row : _rubricDefinition.getRowList() )
    {
      rowIds.add( row.getId() );
    }
    return rowIds;
  }

  /**
   * The points of the chosen cells, summed. A range rubric's cells hold no single score, so there
   * (and when nothing was chosen) the evaluation's own total stands.
   */
  public Integer getTotalValue()
  {
    Rubric rubric = _rubricDefinition == null ? null : _rubricDefinition.getRubric();
    boolean range = rubric != null
                    && ( rubric.getType() == Rubric.Type.NUMERIC_RANGE || rubric.getType() == Rubric.Type.PERCENTAGE_RANGE );
    // The stored total stands for range rubrics, when no cell was chosen, or without a definition.
    // That total is null before the first grading.
    if ( range || _rowIdToCellEvaluationMap == null || _rowIdToCellEvaluationMap.isEmpty() || _rubricDefinition == null )
    {
      return _rubricEvaluation == null ? null : _rubricEvaluation.getTotalValue();
    }
    int total = 0;
    for ( RubricCellEvaluation cellEval : _rowIdToCellEvaluationMap.values() )
    {
      // Cells are found by id in the definition's stored-cell map. A chosen cell missing there, or
      // one without points, adds nothing. Example: chosen cells worth 3 and 5 give 8.
      RubricCell cell = _rubricDefinition.getCellIdToCellMap().get( cellEval.getRubricCellId() );
      if ( cell != null && cell.getNumericPoints() != null )
      {
        total += cell.getNumericPoints();
      }
    }
    return total;
  }

  public Integer getOverrideValue()
  {
    // Null before the first grading.
    return _rubricEvaluation == null ? null : _rubricEvaluation.getOverrideValue();
  }
}
