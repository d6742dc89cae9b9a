package blackboard.persist.rubric;

import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricLinkDbLoader loads rubric link data access objects from the data source.
 */
public interface RubricLinkDbLoader extends Loader
{
  /**
   * TYPE Identifier for RubricLinkDbLoader.
   */
  String TYPE = "RubricLinkDbLoader";

  /**
   * Loader factory for RubricLinkDbLoader.
   */
  DbLoaderFactory<RubricLinkDbLoader> Default = DbLoaderFactory.newInstance(RubricLinkDbLoader.class,
      RubricLinkDbLoader.TYPE);

  /**
   * Loads a rubric link data access object by id.
   *
   * @param linkId link id
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadById(Id linkId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric link data access object by id within a pre-existing database connection.
   *
   * @param linkId     link id
   * @param connection connection to be used for the read operation
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadById(Id linkId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric link data access object by rubric id, evaluation entity id and sub-association id
   *
   * @param rubricId          rubric id
   * @param evaluationEntityId evaluation entity id
   * @param subAssocId         sub-association id (i.e. sub-association to subject area group member)
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evaluationEntityId, Id subAssocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric link data access object by rubric id, evaluation entity id and sub-association id
   *
   * @param rubricId           rubric id
   * @param evaluationEntityId evaluation entity id
   * @param subAssocId         sub-association id (i.e. sub-association to subject area group member)
   * @param connection         connection to be used for the read operation
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evaluationEntityId, Id subAssocId,
                                                        Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by rubric id.
   *
   * @param rubricId rubric id
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by rubric id within a pre-existing database connection.
   *
   * @param rubricId   rubric id
   * @param connection connection to be used for the read operation
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByRubricId(Id rubricId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by evaluation entity id.
   *
   * @param evaluationEntityId evaluation entity id
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByEvaluationEntityId(Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by evaluation entity id within a pre-existing database connection.
   *
   * @param evaluationEntityId evaluation entity id
   * @param connection         connection to be used for the read operation
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByEvaluationEntityId(Id evaluationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by rubric id and evaluation entity id.
   *
   * @param rubricId           rubric id
   * @param evaluationEntityId evaluation entity id
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId, Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric link data access object by rubric id and evaluation entity id within a pre-existing database connection.
   *
   * @param rubricId           rubric id
   * @param evaluationEntityId evaluation entity id
   * @param connection         connection to be used for the read operation
   * @return list of rubric link data access objects
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId, Id evaluationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Gets a total count of rubric links based on the passed in query.
   *
   * @param query RubricLinkCountQuery
   * @return total number of rubric links based on the passed in query
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  Integer loadByRubricLinkCount(RubricLinkCountQuery query)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Gets a total count of rubric links based on the passed in query within a pre-existing database connection.
   *
   * @param query      RubricLinkCountQuery
   * @param connection connection to be used for the read operation
   * @return total number of rubric links based on the passed in query
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  Integer loadByRubricLinkCount(RubricLinkCountQuery query, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list of rubric associations to which the entity is associated.  Associations include
   * link to either Groups or SOGMs.  The list will also include SOGs in the case where an association
   * is made directly with a parent group.
   *
   * @param entityId entity id
   * @return list of rubric associations
   * @throws KeyNotFoundException a rubric association with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a list of rubric associations associated with the specified entityId within a pre-existing database connection.
   *
   * @param entityId   entity id
   * @param connection connection to be used for the read operation
   * @return list of rubric associations
   * @throws KeyNotFoundException a rubric association with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Loads a rubric link data access object by rubric id, entity object id and sub-association id
   *
   * @param rubricId          rubric id
   * @param entityObjectId entity id
   * @param subAssocId         sub-association id (i.e. sub-association to subject area group member)
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a rubric link data access object by rubric id, entity object id and sub-association id
   *
   * @param rubricId           rubric id
   * @param entityObjectId     entity id
   * @param subAssocId         sub-association id (i.e. sub-association to subject area group member)
   * @param connection         connection to be used for the read operation
   * @return rubric link data access object
   * @throws KeyNotFoundException a rubric link with matching id could not be found
   * @throws PersistenceException a persistence error occurred during read
   */
  RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId,
                                                          Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
