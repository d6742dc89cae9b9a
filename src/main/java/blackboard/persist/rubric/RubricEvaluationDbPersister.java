package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricEvaluationDbPersister saves rubric evaluation data access objects to the data source.
 */
public interface RubricEvaluationDbPersister extends Persister
{
  /**
   * TYPE Identifier for RubricEvaluationDbPersister.
   */
  public static final String TYPE = "RubricEvaluationDbPersister";

  /**
   * Persister factory for RubricEvaluationDbPersister.
   */
  public static final DbPersisterFactory<RubricEvaluationDbPersister> Default = DbPersisterFactory.newInstance(
      RubricEvaluationDbPersister.class, RubricEvaluationDbPersister.TYPE);

  /**
   * Deletes a rubric evaluation data access object by id.
   *
   * @param rubricEvaluationId rubric evaluation id
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id rubricEvaluationId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric evaluation data access object by id within a pre-existing database connection.
   *
   * @param rubricEvaluationId rubric evaluation id
   * @param connection         connection
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id rubricEvaluationId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persists a rubric evaluation data access object.
   *
   * @param rubricEvaluation rubric evaluation to persist
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricEvaluation rubricEvaluation)
      throws ValidationException, PersistenceException;

  /**
   * Persists a rubric evaluation data access object within a pre-existing database connection.
   *
   * @param rubricEvaluation rubric evaluation to persist
   * @param connection       connection to be used for the save operation
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricEvaluation rubricEvaluation, Connection connection)
      throws ValidationException, PersistenceException;

  /**
   * Performs an in-place modification of the editable indicator of a rubric evaluation.
   *
   * @param rubricEvaluationId id of the rubric evaluation to be updated
   * @param editable           editable indicator
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during the update
   */
  public void updateEditable(Id rubricEvaluationId, boolean editable)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Performs an in-place modification of the editable indicator of a rubric evaluation within a pre-existing database connection.
   *
   * @param rubricEvaluationId id of the rubric evaluation to be updated
   * @param editable           editable indicator
   * @param connection         connection
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during the update
   */
  public void updateEditable(Id rubricEvaluationId, boolean editable, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Performs an in-place modification of the published indicator of a rubric evaluation.
   *
   * @param rubricEvaluationId id of the rubric evaluation to be updated
   * @param published          published indicator
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during the update
   */
  public void updatePublished(Id rubricEvaluationId, boolean published)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Performs an in-place modification of the published indicator of a rubric evaluation within a pre-existing database connection.
   *
   * @param rubricEvaluationId id of the rubric evaluation to be updated
   * @param published          published indicator
   * @param connection         connection
   * @throws KeyNotFoundException    a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during the update
   */
  public void updatePublished(Id rubricEvaluationId, boolean published, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
