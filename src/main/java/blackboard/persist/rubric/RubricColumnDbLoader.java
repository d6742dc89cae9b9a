package blackboard.persist.rubric;

import blackboard.data.rubric.RubricColumn;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricColumn database loader interface
 * 
 */
public interface RubricColumnDbLoader extends Loader
{
  /**
   * This key is passed to DbLoaderFactory to resolve the column loader.
   */
  public static final String TYPE = "RubricColumnDbLoader";
  /**
   * Default is the shared factory. Columns are loaded by id or by rubric id, with optional
   * Connection overloads.
   */
  public static final DbLoaderFactory<RubricColumnDbLoader> Default = DbLoaderFactory.newInstance(RubricColumnDbLoader.class, TYPE);

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @return RubricColumn
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricColumn loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @param db
   * @return RubricColumn
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricColumn loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all columns for the given rubric
   * 
   * @param rubricId
   * @return list of RubricColumn objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricColumn> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all columns for the given rubric
   * 
   * @param rubricId
   * @param db
   * @return list of RubricColumn objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricColumn> loadAllByRubricId(Id rubricId, Connection db) throws KeyNotFoundException, PersistenceException;

}
