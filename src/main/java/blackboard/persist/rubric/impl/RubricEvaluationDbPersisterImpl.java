/*
 * Writes RubricEvaluation rows through the base persister, using the same mapping the loader reads
 * with. Full saves go through doPersist and deletes through DeleteByIdQuery. The two flag updates
 * use a GenericUpdateQuery that sets one mapped property on the row whose 'id' equals the given
 * key. Each method has a connectionless overload that passes null on.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

public class RubricEvaluationDbPersisterImpl extends NewBaseDbPersister<RubricEvaluation> implements RubricEvaluationDbPersister
{

  public RubricEvaluationDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(final Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(final Id id, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes the row whose mapped 'id' property, the pk1 column, equals the given id.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricEvaluationMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  @Override
  public void persist(final RubricEvaluation rubricEval)
      throws ValidationException, PersistenceException
  {
    persist(rubricEval, null);
  }

  @Override
  public void persist(final RubricEvaluation rubricEval, final Connection con)
      throws ValidationException, PersistenceException
  {
    super.doPersist(RubricEvaluationMappingFactory.getMap(), rubricEval, con);
  }

  @Override
  public void updateEditable(final Id rubricEvaluationId, final boolean isEditable) throws KeyNotFoundException, PersistenceException
  {
    updateEditable(rubricEvaluationId, isEditable, null);
  }

  @Override
  public void updateEditable(final Id rubricEvaluationId, final boolean isEditable, final Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Only the editable property, column editable_ind, is set; other stored fields such as
    // comments and values are not part of this query.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricEvaluationMappingFactory.getMap());
    query.set("editable", isEditable);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricEvaluationId));
    super.runQuery(query, con);
  }

  @Override
  public void updatePublished(final Id rubricEvaluationId, final boolean isPublished) throws KeyNotFoundException, PersistenceException
  {
    updatePublished(rubricEvaluationId, isPublished, null);
  }

  @Override
  public void updatePublished(final Id rubricEvaluationId, final boolean isPublished, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Same single-column pattern as updateEditable, here for published_ind.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricEvaluationMappingFactory.getMap());
    query.set("published", isPublished);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricEvaluationId));
    super.runQuery(query, con);
  }
}
