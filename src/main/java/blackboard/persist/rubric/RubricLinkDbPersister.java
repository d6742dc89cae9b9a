package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricLinkDbPersister persists rubric link data access object to the data source.
 */
public interface RubricLinkDbPersister extends Persister
{
  /**
   * TYPE Identifier for RubricLinkDbPersister.
   */
  public static final String TYPE = "RubricLinkDbPersister";

  /**
   * Persister factory for RubricLinkDbPersister.
   */
  public static final DbPersisterFactory<RubricLinkDbPersister> Default = DbPersisterFactory.newInstance(
      RubricLinkDbPersister.class, RubricLinkDbPersister.TYPE);

  /**
   * Deletes a rubric link data access object by id.
   *
   * @param linkId rubric link id
   * @throws KeyNotFoundException    a rubric link with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id linkId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric link data access object by id within a pre-existing database connection.
   *
   * @param linkId     rubric link id
   * @param connection connection
   * @throws KeyNotFoundException    a rubric link with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteById(Id linkId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric link data access object by rubric id and evaluation entity id.
   *
   * @param rubricId           rubric id
   * @param evaluationEntityId evaluation entity id
   * @throws KeyNotFoundException    a rubric link with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric link data access object by rubric id and evaluation entity id within a
   * pre-existing database connection.
   *
   * @param rubricId           rubric id
   * @param evaluationEntityId evaluation entity id
   * @param connection         connection
   * @throws KeyNotFoundException    a rubric link with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during delete
   */
  public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evaluationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Deletes a rubric link data access object by evaluation entity id
   *
   * @param evaluationEntityId evaluation entity id
   * @exception KeyNotFoundException a rubric link with matching evaluation entity id could not be found
   * @exception PersistenceException a persistence error occurred during delete
   */
  public void deleteByEvaluationEntityId(Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a rubric link data access object by evaluation entity id within a
   * pre-existing database connection.
   *
   * @param evaluationEntityId evaluation entity id
   * @param connection         connection
   * @exception KeyNotFoundException a rubric link with matching evaluation entity id could not be found
   * @exception PersistenceException a persistence error occurred during delete
   */
  public void deleteByEvaluationEntityId(Id evaluationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persists a rubric link data access object.
   *
   * @param rubricLink rubric link to persist
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricLink rubricLink)
      throws ValidationException, PersistenceException;

  /**
   * Persists a rubric link data access object within a pre-existing database connection.
   *
   * @param rubricLink rubric link to persist
   * @param connection connection to be used for the save operation
   * @throws ValidationException validation error has occurred
   * @throws PersistenceException    a persistence error occurred during save
   */
  public void persist(RubricLink rubricLink, Connection connection)
      throws ValidationException, PersistenceException;

  /**
   * Performs an in-place modification of the subassocId of a rubric link.
   *
   * @param linkId id of the rubric link to be updated
   * @param subAssocId sub-association id
   * @throws KeyNotFoundException    a rubric link with matching id could not be found
   * @throws PersistenceException    a persistence error occurred during the update
   */
  public void updateSubAssocId(Id linkId, Id subAssocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Performs an in-place modification of the subassocId of a rubric link
   *
   * @param linkId id of the rubric link to be updated
   * @param subAssocId sub-association id
   * @param connection connection
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during the update
   */
  public void updateSubAssocId(Id linkId, Id subAssocId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Updates persisted link to indicate whether it is visible in tool.
   *
   * @param linkId id of the rubric link to be updated
   * @param rubricVisible indicates whether rubric should be visible in tool.
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during the update
   */
  public void updateRubricVisible(Id linkId, boolean rubricVisible)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Updates persisted link to indicate whether it is visible in tool.
   *
   * @param linkId id of the rubric link to be updated
   * @param rubricVisible indicates whether rubric should be visible in tool.
   * @param connection connection
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during the update
   */
  public void updateRubricVisible(Id linkId, boolean rubricVisible, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
