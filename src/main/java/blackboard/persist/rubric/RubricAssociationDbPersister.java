package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricAssociation database persister interface.
 */
public interface RubricAssociationDbPersister extends Persister
{
  /**
   * This key is passed to DbPersisterFactory together with the interface class.
   */
  public static final String TYPE = "RubricAssociationDbPersister";
  /**
   * Default is the shared factory for this persister. Every operation has an overload that takes a
   * caller-supplied Connection.
   */
  public static final DbPersisterFactory<RubricAssociationDbPersister> Default = DbPersisterFactory.newInstance(RubricAssociationDbPersister.class,
      TYPE);

  /**
   * Delete the rubric association for the given id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric association for the given id
   * 
   * @param id
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric associations for the given rubric id and attached-to entity id
   * 
   * @param rubricId
   * @param attachedToEntityId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id attachedToEntityId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Delete the rubric associations for the given rubric id and attached-to entity id
   * 
   * @param rubricId
   * @param attachedToEntityId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id attachedToEntityId, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Delete the rubric associations for the given attached-to entity id
   * 
   * @param attachedToEntityId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByAssociationEntityId(Id attachedToEntityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric associations for the given attached-to entity id
   * 
   * @param attachedToEntityId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByAssociationEntityId(Id attachedToEntityId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the given rubric association
   * 
   * @param dbObject
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricAssociation dbObject) throws ValidationException, PersistenceException;

  /**
   * Persist the given rubric association
   * 
   * @param dbObject
   * @param db
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricAssociation dbObject, Connection db) throws ValidationException, PersistenceException;

  /**
   * Update the sub-association id for the given rubric association
   * 
   * @param rubricAssociationId
   * @param subAssocId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateSubAssocId(Id rubricAssociationId, Id subAssocId) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the sub-association id for the given rubric association
   * 
   * @param rubricAssociationId
   * @param subAssocId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateSubAssocId(Id rubricAssociationId, Id subAssocId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the rubric visibility for a given rubric association
   * 
   * @param rubricAssociationId
   * @param isVisible
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateRubricVisible(Id rubricAssociationId, boolean isVisible) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the rubric visibility for a given rubric association
   * 
   * @param rubricAssociationId
   * @param isVisible
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateRubricVisible(Id rubricAssociationId, boolean isVisible, Connection db) throws KeyNotFoundException,
      PersistenceException;
}
