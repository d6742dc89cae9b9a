package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persister interface for evaluation entity
 */
public interface EvaluationEntityDbPersister extends Persister
{
  /**
   * TYPE is the key the factory uses to find the implementation behind Default.
   */
  public static final String TYPE = "EvaluationEntityDbPersister";
  
  public static final DbPersisterFactory<EvaluationEntityDbPersister> Default = DbPersisterFactory.newInstance(EvaluationEntityDbPersister.class, TYPE);
  
  
  public void persist(EvaluationEntity evaluationEntity)
      throws ValidationException, PersistenceException;
  
  /**
   * Pass a Connection to persist within a transaction the caller controls.
   */
  public void persist(EvaluationEntity evaluationEntity, Connection con)
      throws ValidationException, PersistenceException;
  
  /**
   * Throws KeyNotFoundException when no entity has the given id.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes the evaluation entity for the given entity object identifier.
   * @param entityObjectId identifier of the entity object whose evaluation entity has to be deleted
   */
  public void deleteByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes the evaluation entity for the given entity object identifier, using the given connection.
   * @param entityObjectId identifier of the entity object whose evaluation entity has to be deleted
   * @param con represents persistence connection 
   */
  public void deleteByEntityObjectId(Id entityObjectId, Connection con) throws KeyNotFoundException, PersistenceException;
}
