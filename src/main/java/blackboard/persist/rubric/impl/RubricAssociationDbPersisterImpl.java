package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

/**
 * General purpose implementation for the rubric association entity persister. All methods persisting using the database
 * layer will be handled by this persister.
 */
public class RubricAssociationDbPersisterImpl extends NewBaseDbPersister<RubricAssociation> implements
    RubricAssociationDbPersister
{

  /**
   * Default constructor.
   */
  public RubricAssociationDbPersisterImpl()
  {
    // The flag passed to the base persister is fixed to false for this persister.
    super(false);
  }

  /**
   * Deletes a rubric association by id.
   * 
   * @param rubricAssociationId rubric association id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteById(Id rubricAssociationId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(rubricAssociationId, null);
  }

  /**
   * Deletes a rubric association by id.
   * 
   * @param rubricAssociationId rubric association id
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteById(Id rubricAssociationId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(RubricAssociationMappingFactory.getMap(), "id",
        rubricAssociationId);
    super.runQuery(query, connection);
  }

  /**
   * Deletes all rubric association for rubric id and association entity id.
   * 
   * @param rubricId rubric id
   * @param associationEntityId association entity id
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    DeleteQuery query = new DeleteQuery(RubricAssociationMappingFactory.getMap());
    // Both filters apply together, so only rows matching the rubric and the association entity are
    // deleted.
    query.getCriteria().add(query.getCriteria().equal("rubricId", rubricId));
    query.getCriteria().add(query.getCriteria().equal("associationEntityId", associationEntityId));
    super.runQuery(query, connection);
  }

  /**
   * Deletes all rubric association for rubric id and association entity id.
   * 
   * @param rubricId rubric id
   * @param associationEntityId association entity id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId) throws KeyNotFoundException,
      PersistenceException
  {
    deleteByRubricIdAndAssociationEntityId(rubricId, associationEntityId, null);
  }

  /**
   * Deletes all rubric association for association entity id.
   * 
   * @param associationEntityId association entity id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByAssociationEntityId(Id associationEntityId) throws KeyNotFoundException, PersistenceException
  {
    deleteByAssociationEntityId(associationEntityId, null);
  }

  /**
   * Deletes all rubric association for association entity id.
   * 
   * @param associationEntityId association entity id
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByAssociationEntityId(Id associationEntityId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    DeleteQuery query = new DeleteQuery(RubricAssociationMappingFactory.getMap());
    // Removes associations for the entity across all rubrics.
    query.getCriteria().add(query.getCriteria().equal("associationEntityId", associationEntityId));
    super.runQuery(query, connection);
  }

  /**
   * Performs the actual persisting of a rubric association.
   * 
   * @param rubricAssociation
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void persist(RubricAssociation rubricAssociation) throws ValidationException, PersistenceException
  {
    persist(rubricAssociation, null);
  }

  /**
   * Performs the actual persisting of a rubric association.
   * 
   * @param rubricAssociation
   * @param connection database connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void persist(RubricAssociation rubricAssociation, Connection connection) throws ValidationException,
      PersistenceException
  {

    // Persist using parent persist
    super.doPersist(RubricAssociationMappingFactory.getMap(), rubricAssociation, connection);
  }

  /**
   * Sets the rubric visible flag of the rubric association with the given id.
   * 
   * @param rubricAssociationId rubric association id
   * @param isRubricVisible indicates rubric visible flag
   */
  @Override
  public void updateRubricVisible(Id rubricAssociationId, boolean isRubricVisible) throws KeyNotFoundException,
      PersistenceException
  {
    updateRubricVisible(rubricAssociationId, isRubricVisible, null);
  }

  /**
   * Sets the rubric visible flag of the rubric association with the given id.
   * 
   * @param rubricAssociationId rubric association id
   * @param isRubricVisible indicates rubric visible flag
   * @param connection database connection
   */
  @Override
  public void updateRubricVisible(Id rubricAssociationId, boolean isRubricVisible, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricAssociationMappingFactory.getMap());

    // Updates only the visible flag; no other column is written.
    query.set("rubricVisible", isRubricVisible);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricAssociationId));
    super.runQuery(query, connection);
  }

  /**
   * Updates subAssocId for all records that are referenced by other subAssocId
   * 
   * @param sourceSubAssocId old sub association id
   * @param targetSubAssocId new sub association id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void updateSubAssocId(Id sourceSubAssocId, Id targetSubAssocId) throws KeyNotFoundException,
      PersistenceException
  {
    updateSubAssocId(sourceSubAssocId, targetSubAssocId, null);
  }

  /**
   * Updates subAssocId for all records that are referenced by other subAssocId
   * 
   * @param sourceSubAssocId old sub association id
   * @param targetSubAssocId new sub association id
   * @param conn database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void updateSubAssocId(Id sourceSubAssocId, Id targetSubAssocId, Connection conn) throws KeyNotFoundException,
      PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricAssociationMappingFactory.getMap());
    // Every row pointing at the source sub association is moved to the target in one statement;
    // matching zero rows is not an error here.
    query.set("subRubricAssociationId", targetSubAssocId);

    Criteria crit = query.getCriteria();
    crit.add(crit.equal("subRubricAssociationId", sourceSubAssocId));
    super.runQuery(query, conn);
  }

}
