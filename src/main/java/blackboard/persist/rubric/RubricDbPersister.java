package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Rubric database persister interface.
 */
public interface RubricDbPersister extends Persister
{
  /**
   * This key is passed to DbPersisterFactory to resolve the rubric persister.
   */
  public static final String TYPE = "RubricDbPersister";
  /**
   * Default is the shared factory. Besides persist and deletion, it has single-field updates for
   * the public indicator, work context id and deleted indicator, each with a Connection overload.
   */
  public static final DbPersisterFactory<RubricDbPersister> Default = DbPersisterFactory.newInstance(RubricDbPersister.class, TYPE);

  /**
   * Delete the rubric for the given id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric for the given id
   * 
   * @param id
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete rubrics that are associated to the given work context id
   * 
   * @param workContextId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByWorkContextId(Id workContextId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete rubrics that are associated to the given work context id
   * 
   * @param workContextId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByWorkContextId(Id workContextId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the given rubric
   * 
   * @param dbObject
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(Rubric dbObject) throws ValidationException, PersistenceException;

  /**
   * Persist the given rubric
   * 
   * @param dbObject
   * @param db
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(Rubric dbObject, Connection db) throws ValidationException, PersistenceException;

  /**
   * Update the public indicator for a given rubric
   * 
   * @param rubricId
   * @param isPublished
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updatePublicInd(Id rubricId, boolean isPublished) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the public indicator for a given rubric
   * 
   * @param rubricId
   * @param isPublished
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updatePublicInd(Id rubricId, boolean isPublished, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the work context id for a given rubric
   * 
   * @param rubricId
   * @param workContextId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id rubricId, Id workContextId) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the work context id for a given rubric
   * 
   * @param rubricId
   * @param workContextId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id rubricId, Id workContextId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Set the deleted indicator for the given rubric
   * 
   * @param rubricId
   * @param deleted
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateDeletedInd(Id rubricId, boolean deleted) throws KeyNotFoundException, PersistenceException;

  /**
   * Set the deleted indicator for the given rubric
   * 
   * @param rubricId
   * @param deleted
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateDeletedInd(Id rubricId, boolean deleted, Connection db) throws KeyNotFoundException, PersistenceException;
}
