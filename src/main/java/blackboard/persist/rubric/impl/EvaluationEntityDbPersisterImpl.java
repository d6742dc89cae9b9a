package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.EvaluationEntityDbPersister;

import java.sql.Connection;

/**
 * General purpose implementation for the evaluation entity persister. All methods persisting using the database layer
 * will be handled by this persister.
 */
public class EvaluationEntityDbPersisterImpl extends NewBaseDbPersister<EvaluationEntity> implements
    EvaluationEntityDbPersister
{

  /**
   * Default constructor
   */
  public EvaluationEntityDbPersisterImpl()
  {
    // The flag passed to the base persister is fixed to false for this persister.
    super(false);
  }

  /**
   * Removes an evaluation entity object from the database by id.
   * 
   * @param evalEntityId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteById(Id evalEntityId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(evalEntityId, null);
  }

  /**
   * Removes an evaluation entity object from the database by id.
   * 
   * @param evalEntityId
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteById(Id evalEntityId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(EvaluationEntityMappingFactory.getMap(), "id",
        evalEntityId);
    // Deletes by primary key "id" (pk1).
    super.runQuery(query, connection);
  }

  /**
   * Removes an evaluation entity by entity object id (portfolio Id or evidence area Id).
   * 
   * @param entityObjectId entity object id (portfolio Id or evidence area Id)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException
  {
    deleteByEntityObjectId(entityObjectId, null);
  }

  /**
   * Removes an evaluation entity by entity object id (portfolio Id or evidence area Id).
   * 
   * @param entityObjectId entity object id (portfolio Id or evidence area Id)
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public void deleteByEntityObjectId(Id entityObjectId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    // The id's data type decides which foreign-key column the delete matches on.
    DataType dataType = entityObjectId.getDataType();
    DeleteByIdQuery query = null;
    if (dataType.equals(EvaluationEntity.Type.EPORTFOLIO.getDataType()))
    {
      query = new DeleteByIdQuery(EvaluationEntityMappingFactory.getMap(), "portfolioId",
          entityObjectId);
    }
    else if (dataType.equals(EvaluationEntity.Type.EVIDENCE_AREA.getDataType()))
    {
      query = new DeleteByIdQuery(EvaluationEntityMappingFactory.getMap(), "evidenceAreaId",
          entityObjectId);
    }
    else
    {
      // Other data types are rejected before any delete is run.
      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
    }
    // Every row whose column equals the id is removed, not just the first.
    super.runQuery(query, connection);
  }

  /**
   * Persists an evaluation entity object to the database.
   * 
   * @param evalEntity the evaluation entity object to be saved to the database
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void persist(EvaluationEntity evalEntity) throws ValidationException, PersistenceException
  {
    persist(evalEntity, null);
  }

  /**
   * Persists an evaluation entity object to the database.
   * 
   * @param evalEntity the evaluation entity object to be saved to the database
   * @param connection database connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void persist(EvaluationEntity evalEntity, Connection connection) throws ValidationException,
      PersistenceException
  {
    // Insert or update is decided by the base persister using this map; the id mapping is
    // output-only, so the key is read back rather than written.
    super.doPersist(EvaluationEntityMappingFactory.getMap(), evalEntity, connection);
  }

}
