package blackboard.persist.rubric;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the EDITABLE indicator of all rubric evaluations whose rubric link belongs to a given rubric,
 * using a subquery on rubric_link in the WHERE clause.
 */
public class RubricEvaluationEditableUpdateQuery extends BaseRubricModificationQuery
{
  /**
   * The two placeholders are bound by position: editable_ind first, then rubric_pk1. The subquery
   * reaches every evaluation under any link of the rubric.
   */
  private final static String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID =
      "UPDATE rubric_eval " +
      " SET editable_ind = ? " +
      " WHERE rubric_link_pk1 IN " +
      " (SELECT pk1 FROM rubric_link " +
      " WHERE rubric_pk1 = ?)";

  /**
   * @param parameterObjects editable indicator followed by rubric id, as built by prepareParamObjectList
   */
  public RubricEvaluationEditableUpdateQuery(List<ParameterObject> parameterObjects)
  {
    super(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID, parameterObjects);

  }


  /**
   * The list order must match the placeholder order in the SQL. Swapping the entries would bind
   * the rubric id to editable_ind.
   */
  static public List<ParameterObject> prepareParamObjectList(boolean editable, Id rubricId)
  {
    List<ParameterObject> parameterList = new ArrayList<ParameterObject>();
    ParameterObject editableParam = new ParameterObject(ParameterDataType.BOOLEAN, editable);
    parameterList.add(editableParam);
    ParameterObject rubricIdParam = new ParameterObject(ParameterDataType.ID, rubricId);
    parameterList.add(rubricIdParam);
    return parameterList;
  }
}
