/*
 * Loads RubricCellEvaluation objects, either one by its id or all that belong to a rubric
 * evaluation. The two-argument methods build a SimpleSelectQuery over the map from
 * RubricCellEvaluationMappingFactory, add one equality filter and pass it with the Connection to
 * loadObject or loadList; the one-argument methods forward with a null Connection.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricCellEvaluationDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricCellEvaluationDbLoaderImpl extends
    NewBaseDbLoader<RubricCellEvaluation> implements
    RubricCellEvaluationDbLoader
{

  @Override
  public RubricCellEvaluation loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricCellEvaluation loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellEvaluationMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId)
    throws PersistenceException
  {
    return loadAllByRubricEvalId(rubricEvalId, null);
  }

  @Override
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId,
      Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellEvaluationMappingFactory.getMap());
    // The parameter is rubricEvalId but the filter must use the mapped property name
    // rubricEvaluationId, which the map ties to rubric_eval_pk1.
    query.addWhere("rubricEvaluationId", rubricEvalId);
    return super.loadList(query, con);
  }

}
