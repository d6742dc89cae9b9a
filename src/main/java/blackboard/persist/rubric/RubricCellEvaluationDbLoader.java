package blackboard.persist.rubric;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricCellEvaluation database loader interface
 * 
 */
public interface RubricCellEvaluationDbLoader extends Loader
{
  /**
   * This key is passed to DbLoaderFactory to resolve the cell evaluation loader.
   */
  public static final String TYPE = "RubricCellEvaluationDbLoader";
  /**
   * Default is the shared factory. Cell evaluations are loaded by id or by their parent rubric
   * evaluation id.
   */
  public static final DbLoaderFactory<RubricCellEvaluationDbLoader> Default = DbLoaderFactory.newInstance(RubricCellEvaluationDbLoader.class,
      TYPE);

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @return RubricCellEvaluation
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricCellEvaluation loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @param db
   * @return RubricCellEvaluation
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricCellEvaluation loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric cell evaluations for the given rubric evaluation
   * 
   * @param rubricEvalId
   * @return list of RubricCellEvaluation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric cell evaluations for the given rubric evaluation
   * 
   * @param rubricEvalId
   * @param db
   * @return list of RubricCellEvaluation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId, Connection db) throws KeyNotFoundException,
      PersistenceException;

}
