package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCell;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * RubricCell database persister interface.
 */
public interface RubricCellDbPersister extends Persister
{
  /**
   * This key is passed to DbPersisterFactory to resolve the cell persister.
   */
  public static final String TYPE = "RubricCellDbPersister";
  /**
   * Default is the shared factory. Cells can be deleted singly, by row or by column, and each
   * operation also has a Connection overload.
   */
  public static final DbPersisterFactory<RubricCellDbPersister> Default = DbPersisterFactory.newInstance(RubricCellDbPersister.class,
      TYPE);

  /**
   * Delete the rubric cell for the given id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the rubric cell for the given id
   * 
   * @param id
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cells for the given row id
   * 
   * @param rowId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByRowId(Id rowId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cells for the given row id
   * 
   * @param rowId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByRowId(Id rowId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cells for the given column id
   * 
   * @param columnId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByColumnId(Id columnId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete all rubric cells for the given column id
   * 
   * @param columnId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByColumnId(Id columnId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the given rubric cell
   * 
   * @param dbObject
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricCell dbObject) throws ValidationException, PersistenceException;

  /**
   * Persist the given rubric cell
   * 
   * @param dbObject
   * @param db
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricCell dbObject, Connection db) throws ValidationException, PersistenceException;
}
