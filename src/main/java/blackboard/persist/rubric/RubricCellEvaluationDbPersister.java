package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricCellEvaluation database persister interface.
 */
public interface RubricCellEvaluationDbPersister extends Persister
{
  /**
   * This key is passed to DbPersisterFactory to resolve the cell evaluation persister.
   */
  public static final String TYPE = "RubricCellEvaluationDbPersister";
  /**
   * Default is the shared factory. Evaluations can be deleted singly or all at once by rubric
   * evaluation id.
   */
  public static final DbPersisterFactory<RubricCellEvaluationDbPersister> Default = DbPersisterFactory.newInstance(
      RubricCellEvaluationDbPersister.class, TYPE);

  /**
   * Delete the rubric cell evaluation for the given id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric cell evaluation for the given id
   * 
   * @param id
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cell evaluations for the given rubric evaluation id
   * 
   * @param rubricEvalId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByRubricEvalId(Id rubricEvalId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cell evaluations for the given rubric evaluation id
   * 
   * @param rubricEvalId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByRubricEvalId(Id rubricEvalId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the given rubric cell evaluation
   * 
   * @param dbObject
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricCellEvaluation dbObject) throws ValidationException, PersistenceException;

  /**
   * Persist the given rubric cell evaluation
   * 
   * @param dbObject
   * @param db
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricCellEvaluation dbObject, Connection db) throws ValidationException, PersistenceException;
}
