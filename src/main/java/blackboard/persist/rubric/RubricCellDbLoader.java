package blackboard.persist.rubric;

import blackboard.data.rubric.RubricCell;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricCell database loader interface
 * 
 */
public interface RubricCellDbLoader extends Loader
{
  /**
   * This key is passed to DbLoaderFactory to resolve the RubricCellDbLoader implementation.
   */
  public static final String TYPE = "RubricCellDbLoader";
  /**
   * Default is the shared factory. Cells can be loaded by id, rubric, row or column, each with or
   * without a caller's Connection.
   */
  public static final DbLoaderFactory<RubricCellDbLoader> Default = DbLoaderFactory.newInstance(RubricCellDbLoader.class, TYPE);

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @return RubricCell
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricCell loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @param db
   * @return RubricCell
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricCell loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given rubric
   * 
   * @param rubricId
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given rubric
   * 
   * @param rubricId
   * @param db
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricId(Id rubricId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given row
   * 
   * @param rubricRowId
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given row
   * 
   * @param rubricRowId
   * @param db
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given column
   * 
   * @param rubricColumnId
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all cells for the given column
   * 
   * @param rubricColumnId
   * @param db
   * @return list of RubricCell objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId, Connection db) throws KeyNotFoundException, PersistenceException;

}
