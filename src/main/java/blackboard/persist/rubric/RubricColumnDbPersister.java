package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricColumn database persister interface.
 */
public interface RubricColumnDbPersister extends Persister
{
  /**
   * This key is passed to DbPersisterFactory to resolve the column persister.
   */
  public static final String TYPE = "RubricColumnDbPersister";
  /**
   * Default is the shared factory. Columns can be deleted singly or all at once for a rubric, and
   * each operation also accepts a caller's Connection.
   */
  public static final DbPersisterFactory<RubricColumnDbPersister> Default = DbPersisterFactory.newInstance(RubricColumnDbPersister.class,
      TYPE);

  /**
   * Delete the rubric column for the given id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric column for the given id
   * 
   * @param id
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric columns for the given rubric id
   * 
   * @param rubricId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric columns for the given rubric id
   * 
   * @param rubricId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByRubricId(Id rubricId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the given rubric column
   * 
   * @param dbObject
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricColumn dbObject) throws ValidationException, PersistenceException;

  /**
   * Persist the given rubric column
   * 
   * @param dbObject
   * @param db
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricColumn dbObject, Connection db) throws ValidationException, PersistenceException;
}
