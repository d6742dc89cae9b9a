/*
 * Saves and deletes RubricCellEvaluation records through the map from
 * RubricCellEvaluationMappingFactory. persist passes the object to the inherited doPersist,
 * deleteById removes one record by id, and deleteByRubricEvalId removes every cell evaluation of
 * one rubric evaluation; each delete builds a DeleteByIdQuery and runs it with runQuery. Every
 * one-argument method forwards with a null Connection.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricCellEvaluationDbPersister;

import java.sql.Connection;

public class RubricCellEvaluationDbPersisterImpl extends
    NewBaseDbPersister<RubricCellEvaluation> implements
    RubricCellEvaluationDbPersister
{

  public RubricCellEvaluationDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query =
        new DeleteByIdQuery(RubricCellEvaluationMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  @Override
  public void deleteByRubricEvalId(Id rubricEvalId)
    throws KeyNotFoundException, PersistenceException
  {
    deleteByRubricEvalId(rubricEvalId, null);
  }

  @Override
  public void deleteByRubricEvalId(Id rubricEvalId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Keyed on the rubricEvaluationId property rather than id, so one call clears all cell
    // evaluations tied to that rubric evaluation, for example all three records if three share it.
    DeleteByIdQuery query =
      new DeleteByIdQuery(RubricCellEvaluationMappingFactory.getMap(), "rubricEvaluationId",
          rubricEvalId);
    super.runQuery(query, con);
  }

  @Override
  public void persist(RubricCellEvaluation rubricCellEval)
      throws ValidationException, PersistenceException
  {
    persist(rubricCellEval, null);
  }

  @Override
  public void persist(RubricCellEvaluation rubricCellEval, Connection con)
   throws ValidationException, PersistenceException
  {
    super.doPersist(RubricCellEvaluationMappingFactory.getMap(), rubricCellEval, con);
  }
}
