/*
 * A read-only holder. Every field is final and set once in the constructor, and only getters
 * follow. Nothing here checks any argument for null; a null argument is simply returned again by
 * its getter. A reviewer's input passes through this object unchanged until it is turned into a
 * rubric result.
 */
package blackboard.platform.rubric.common;

import java.util.Map;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;

/**
 * What a reviewer entered for one rubric on a review page: the chosen cells by row id, comments and
 * scores, to be turned into a RubricMemberResult.
 */
public class RubricResultContainer
{
  private final Id _rubricId;
  private final Id _sogAssociationId;
  private final Id _reviewerId;
  private final Id _respondentId;
  private final String _comments;
  /**
   * Both scores are kept side by side. Nothing here picks one over the other, and either may be
   * null.
   */
  private final Integer _manualScore;
  private final Integer _calculatedScore;
  /**
   * The map reference itself is kept, not a copy. Later edits to the caller's map therefore show
   * through getCellEvaluation.
   */
  private final Map<Id, RubricCellEvaluation> _cellEvaluation;

  public RubricResultContainer( Id rubricId, Id sogAssociationId, Id reviewerId, Id respondentId, String comments,
                                Integer manualScore, Integer calculatedScore,
                                Map<Id, RubricCellEvaluation> cellEvaluation )
  {
    _rubricId = rubricId;
    _sogAssociationId = sogAssociationId;
    _reviewerId = reviewerId;
    _respondentId = respondentId;
    _comments = comments;
    _manualScore = manualScore;
    _calculatedScore = calculatedScore;
    _cellEvaluation = cellEvaluation;
  }

  public Id getRubricId()
  {
    return _rubricId;
  }

  public Id getSogAssociationId()
  {
    return _sogAssociationId;
  }

  public Id getReviewerId()
  {
    return _reviewerId;
  }

  public Id getRespondentId()
  {
    return _respondentId;
  }

  public String getComments()
  {
    return _comments;
  }

  public Integer getManualScore()
  {
    return _manualScore;
  }

  public Integer getCalculatedScore()
  {
    return _calculatedScore;
  }

  public Map<Id, RubricCellEvaluation> getCellEvaluation()
  {
    return _cellEvaluation;
  }
}
