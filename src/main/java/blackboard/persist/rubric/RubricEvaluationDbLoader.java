package blackboard.persist.rubric;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricEvaluationDbLoader loads rubric evaluation data access objects from the data source.
 */
public interface RubricEvaluationDbLoader extends Loader
{
  /**
   * TYPE Identifier for RubricEvaluationDbLoader.
   */
  public static final String TYPE = "RubricEvaluationDbLoader";

  /**
   * Loader factory for RubricEvaluationDbLoaders.
   */
  public static final DbLoaderFactory<RubricEvaluationDbLoader> Default = DbLoaderFactory.newInstance(
      RubricEvaluationDbLoader.class, RubricEvaluationDbLoader.TYPE);

  /**
   * Loads a rubric evaluation data access object by id.
   *
   * @param rubricEvaluationId id of rubric evaluation
   * @return rubric evaluation data access object
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricEvaluation loadById(Id rubricEvaluationId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric evaluation data access object by id within a pre-existing database connection.
   *
   * @param rubricEvaluationId id of rubric evaluation
   * @param connection         connection to be used for the read operation
   * @return rubric evaluation data access object
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricEvaluation loadById(Id rubricEvaluationId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric evaluation data access object by rubric link and reviewer and respondent ids.
   *
   * @param rubricLinkId rubric link id
   * @param reviewerId   id of user performing review
   * @param respondentId id of user receiving response is a submission review or null if reviewing a group
   * @return rubric evaluation data access object
   * @throws KeyNotFoundException a rubric evaluation with matching ids could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId, Id reviewerId, Id respondentId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric evaluation data access object by rubric link and reviewer and respondent ids within a
   * pre-existing database connection.
   *
   * @param rubricLinkId rubric link id
   * @param reviewerId   id of user performing review
   * @param respondentId id of user receiving response is a submission review or null if reviewing a group
   * @param connection   connection to be used for the read operation
   * @return rubric evaluation data access object
   * @throws KeyNotFoundException a rubric evaluation with matching ids could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId,
                                                                      Id reviewerId,
                                                                      Id respondentId,
                                                                      Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric evaluation data access objects associated with
   * a reviewer.
   *
   * @param reviewerId reviewer id
   * @return list of rubric evaluation data access objects
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  public List<RubricEvaluation> loadAllByReviewerId(Id reviewerId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric evaluation data access objects associated with
   * a reviewer within a pre-existing database connection.
   *
   * @param reviewerId reviewer id
   * @param connection connection to be used for the read operation
   * @return list of rubric evaluation data access objects
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during read
   */
  public List<RubricEvaluation> loadAllByReviewerId(Id reviewerId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric evaluation data access objects associated with
   * a respondent.
   *
   * @param respondentId respondent id
   * @return list of rubric evaluation data access objects
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during read
   */
  public List<RubricEvaluation> loadAllByRespondentId(Id respondentId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric evaluation data access objects associated with
   * a respondent within a pre-existing database connection.
   *
   * @param respondentId respondent id
   * @param connection   connection to be used for the read operation
   * @return list of rubric evaluation data access objects
   * @throws KeyNotFoundException a rubric evaluation with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during read
   */
  public List<RubricEvaluation> loadAllByRespondentId(Id respondentId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
